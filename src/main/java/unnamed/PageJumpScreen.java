/*
 * Shows one page image of the shared ReadingHistory centred on a white screen, with a bottom bar
 * and an option menu for moving between pages. loadPage takes the image left in
 * AppMain.readerImage, clears that slot and builds the menu and page label from the book's paging
 * state. update calls loadPage again each time viewState reaches 5. nextPage and previousPage
 * record navKind, bump navCount and ask the book to open a new offset, and update can replay that
 * request when KeyState.code matches. The back key steps from closing the menu, to showing the
 * bar, to handing the image to the book and returning to the previous state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageJumpScreen implements Panel, ItemListener {
    private Image image;
    private OptionMenu menu;
    private String pageLabel = "";
    private boolean inMenu = false;
    /**
     * Set in loadPage; the navigation methods dereference it, so loadPage must run before update
     * handles any key.
     */
    private ReadingHistory book;
    /**
     * Kind of the last page request, read by update to replay it: 0 next page, 1 previous page, 2
     * jump.
     */
    private int navKind;
    /**
     * Bumped on every page request; update replays on code 4 only when this count is a multiple of
     * 4.
     */
    private int navCount;

    /**
     * Controls whether the bottom bar and menu are drawn; the image itself is drawn either way.
     */
    private boolean showImage = true;

    public final void loadPage() {
        this.image = AppMain.readerImage;
        java.util.Vector vector = new java.util.Vector();
        this.book = ReadingHistory.getInstance();
        if (this.book.hasPrevPage()) {
            vector.addElement("上一页");
        }
        if (this.book.hasNextPage()) {
            vector.addElement("下一页");
        }
        vector.addElement("跳转页");
        this.menu = new OptionMenu(AppMain.toStringArray(vector), ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
        // The shared slot is emptied after use, so a later loadPage with no new image stored sets
        // image to null.
        AppMain.readerImage = null;
        // For example, pageOffset 0 and chapterIndex 12 give the label "1/12".
        this.pageLabel = new StringBuffer(String.valueOf(ReadingHistory.getInstance().pageOffset + 1)).append("/").append(ReadingHistory.getInstance().chapterIndex).toString();
    }

    public final void update() {
        NetworkRequester.onReceive();
        if (NetworkRequester.viewState == 1) {
            return;
        }
        if (NetworkRequester.viewState == 5) {
            NetworkRequester.viewState = 0;
            this.loadPage();
        } else if (NetworkRequester.viewState != 0) {
            NetworkRequester.viewState = 0;
        }
        // repeat the last page request
        if (KeyState.code == 104 || KeyState.code == 4 && this.navCount % 4 == 0) {
            // Because && binds before ||, code 104 replays on any count while code 4 replays only
            // when navCount is a multiple of 4, e.g. 8 but not 9; the code is cleared so each one
            // replays once.
            KeyState.code = 0;
            switch (this.navKind) {
                case 0: {
                    this.nextPage();
                    break;
                }
                case 1: {
                    this.previousPage();
                    break;
                }
                case 2: {
                    // Reopens the offset that the last nextPage or previousPage stored in
                    // lastOffset.
                    this.book.openItem(this.book.lastOffset);
                    break;
                }
            }
        }
        if (GameScreen.instance.isKeyPressed((byte) 14) || GameScreen.instance.isKeyPressed((byte) 2)) {
            if (this.inMenu) {
                this.menu.setSelectedIndex(ReaderUtils.moveSelection(this.menu.getSelectedIndex(), this.menu.getItemCount()));
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 15) || GameScreen.instance.isKeyPressed((byte) 8)) {
            if (this.inMenu) {
                this.menu.setSelectedIndex(ReaderUtils.moveSelection(this.menu.getSelectedIndex(), this.menu.getItemCount()));
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 16) || GameScreen.instance.isKeyPressed((byte) 4)) {
            // The page keys act whether the menu is open or not.
            this.previousPage();
        } else if (GameScreen.instance.isKeyPressed((byte) 17) || GameScreen.instance.isKeyPressed((byte) 6)) {
            this.nextPage();
        } else if (GameScreen.instance.isKeyPressed((byte) 18) || GameScreen.instance.isKeyPressed((byte) 5)) {
            if (this.inMenu) {
                this.runMenuCommand(this.menu.getSelectedItem());
            } else {
                // With the menu closed, the select key hides or shows the bottom bar.
                this.showImage = !this.showImage;
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 12)) {
            if (this.inMenu) {
                this.runMenuCommand(this.menu.getSelectedItem());
                this.inMenu = false;
            } else {
                this.inMenu = true;
                // Opening the menu also brings the bar back, since paint draws the menu only while
                // showImage is true.
                this.showImage = true;
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 13)) {
            if (this.inMenu) {
                this.inMenu = false;
            } else if (!this.showImage) {
                this.showImage = true;
            } else {
                // The image goes to the book before the screen is left; applyImage does nothing
                // when no image was loaded.
                this.applyImage();
                if (Channels.current == 4) {
                    GameScreen.currentState = 2;
                } else if (AppMain.chapterList.size() > 0) {
                    GameScreen.currentState = 6;
                } else {
                    GameScreen.currentState = 18;
                }
                GameScreen.currentState = GameScreen.instance.previousState;
                if (GameScreen.currentState == 16) {
                    // The bookshelf is refreshed only when the state being returned to is 16.
                    GameScreen.instance.bookshelf.refresh();
                }
                this.image = null;
            }
        }
    }

    /**
     * Passes the image to the book only when one was loaded.
     */
    public final void applyImage() {
        if (this.image != null) {
            this.book.sendImageData(this.image);
        }
    }

    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        if (this.image != null) {
            // Anchor 0x14 is Graphics.TOP | Graphics.LEFT, so the computed point is the top-left
            // corner; a 200 px wide image on a 240 px screen starts at x = 20, centred vertically
            // in the area above the bottom bar.
            graphics.drawImage(this.image, (ReaderUtils.screenWidth - this.image.getWidth()) / 2, (ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight - this.image.getHeight()) / 2, 0x14);
        }
        if (this.showImage) {
            if (this.inMenu) {
                this.menu.drawMenu(graphics);
                ReaderUtils.drawBottomBar(graphics, "选择", this.pageLabel, "取消");
            } else if (this.menu == null) {
                ReaderUtils.drawBottomBar(graphics, "选择", this.pageLabel, "返回");
            } else {
                ReaderUtils.drawBottomBar(graphics, "选项", this.pageLabel, "返回");
            }
        }
    }

    @Override
    public final void onItemSelected(final Widget widget) {
    }

    /**
     * With the menu open, a tap on an entry returns true and a tap elsewhere closes the menu; with
     * it closed, any tap toggles the bottom bar and returns false.
     */
    public final boolean handlePointer(final int x, final int y) {
        boolean handled = false;
        if (this.inMenu) {
            byte selectAt;
            if ((selectAt = (byte) this.menu.selectAt(x, y)) != -1) {
                handled = true;
            } else {
                this.inMenu = false;
            }
        } else {
            this.showImage = !this.showImage;
        }
        return handled;
    }

    private void runMenuCommand(final String s) {
        if (s.equals("上一页")) {
            this.previousPage();
        } else if (s.equals("下一页")) {
            this.nextPage();
        } else if (s.equals("跳转页")) {
            // A jump is recorded as kind 2, so a replay in update reopens lastOffset.
            this.navKind = 2;
            this.navCount++;
            SettingsMenu.showPageJumpBox(2);
        }
        this.inMenu = false;
    }

    /**
     * Does nothing on the last page; otherwise stores the target offset, e.g. pageOffset 4 gives
     * 5, so a replay reopens the same offset.
     */
    private void nextPage() {
        if (this.book.hasNextPage()) {
            this.navKind = 0;
            this.navCount++;
            this.book.lastOffset = this.book.pageOffset + 1;
            this.book.openItem(this.book.lastOffset);
        }
    }


    /**
     * Mirror of nextPage: pageOffset 4 stores and opens 3, and nothing happens on the first page.
     */
    private void previousPage() {
        if (this.book.hasPrevPage()) {
            this.navKind = 1;
            this.navCount++;
            this.book.lastOffset = this.book.pageOffset - 1;
            this.book.openItem(this.book.lastOffset);
        }
    }
}
