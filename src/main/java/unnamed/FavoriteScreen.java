/*
 * Shows one page of BookItem entries as a scrolling list of ItemCell rows, with a pop-up option
 * menu for paging, viewing, adding to favorites and jumping to a page. loadItems moves the entries
 * out of the shared AppMain.bookList and builds the menu and page label from ContentHolder's list
 * paging. A page request from runMenuCommand or setPage only sets reloadPending. update runs each
 * frame, polls NetworkRequester and rebuilds the list once viewState reaches 5. Keys and taps go
 * to the menu while inMenu is true and to the list otherwise, and paint picks the bottom-bar
 * labels from the same flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FavoriteScreen implements Panel, ItemListener {
    private ScrollList itemList;
    /**
     * While true, the up, down and select keys and pointer taps act on the menu instead of the
     * list, and paint draws the menu.
     */
    private boolean inMenu;
    private OptionMenu menu;
    /**
     * Set when a list page has been requested and cleared on the first frame that sees viewState
     * 5, so loadItems runs once per reply and not on unrelated replies.
     */
    private boolean reloadPending;
    private String pageLabel;
    private String title;

    public FavoriteScreen() {
        this.title = "";
        // The list fills the band between the two bars; for example, a 320 px screen with a 30 px
        // top bar and a 40 px bottom bar gives a list 250 px high starting at y = 30.
        this.itemList = new ScrollList(0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight, (ItemListener) this);
        this.inMenu = false;
        this.reloadPending = false;
        this.pageLabel = "";
    }

    /**
     * Rebuilds the rows from whatever AppMain.bookList holds at call time, so it must run after
     * the page's entries have been stored there.
     */
    public final void loadItems() {
        this.itemList.clearItems();
        // Both arrays are sized from the shared vector before it is emptied below; the rows keep
        // references to the same BookItem objects.
        final BookItem[] books = new BookItem[AppMain.bookList.size()];
        final ItemCell[] cells = new ItemCell[books.length];
        for (int i = 0; i < books.length; ++i) {
            books[i] = (BookItem) AppMain.bookList.elementAt(i);
            cells[i] = new ItemCell();
            cells[i].setItem(books[i]);
            cells[i].setOwner((ItemListener) this);
            this.itemList.addItem(cells[i]);
        }
        // An empty page leaves nothing selected, so the view and favorite commands see a null
        // selection and do nothing.
        if (cells.length > 0) {
            this.itemList.selectIndex(0);
        }
        // The vector is consumed here, so a second call without new data produces an empty list.
        AppMain.bookList.removeAllElements();
        final java.util.Vector vector = new java.util.Vector();
        // Menu entries depend on the paging state, so their positions shift; runMenuCommand
        // therefore matches label text, not indexes.
        if (ContentHolder.hasPrevListPage()) {
            vector.addElement("上一页");
        }
        if (ContentHolder.hasNextListPage()) {
            vector.addElement("下一页");
        }
        vector.addElement("查看");
        vector.addElement("收藏");
        vector.addElement("跳转");
        this.menu = new OptionMenu(AppMain.toStringArray(vector), ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
        // For example, listPage 2 and listPageCount 5 give the label "2/5".
        this.pageLabel = new StringBuffer(String.valueOf(ContentHolder.listPage)).append("/").append(ContentHolder.listPageCount).toString();
    }

    public final void update() {
        NetworkRequester.onReceive();
        // Returning here skips all key handling for this frame.
        if (NetworkRequester.viewState == 1) {
            return;
        }
        if (NetworkRequester.viewState == 5) {
            NetworkRequester.viewState = 0;
            if (this.reloadPending) {
                this.reloadPending = false;
                this.loadItems();
            }
        } else {
            // Any other state is reset to 0 without rebuilding, so a reply that is not 5 leaves
            // the current rows in place.
            NetworkRequester.viewState = 0;
        }
        if (GameScreen.instance.isKeyPressed((byte) 14) || GameScreen.instance.isKeyPressed((byte) 2)) {
            if (this.inMenu) {
                this.menu.setSelectedIndex(ReaderUtils.moveSelection(this.menu.getSelectedIndex(), this.menu.getItemCount()));
            } else {
                this.itemList.selectPrevious();
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 15) || GameScreen.instance.isKeyPressed((byte) 8)) {
            if (this.inMenu) {
                this.menu.setSelectedIndex(ReaderUtils.moveSelection(this.menu.getSelectedIndex(), this.menu.getItemCount()));
            } else {
                this.itemList.selectNext();
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 16) || GameScreen.instance.isKeyPressed((byte) 4)) {
            // The page keys call runMenuCommand directly, so they work with the menu closed as
            // well; the command checks the paging bounds and also closes the menu.
            this.runMenuCommand("上一页");
        } else if (GameScreen.instance.isKeyPressed((byte) 17) || GameScreen.instance.isKeyPressed((byte) 6)) {
            this.runMenuCommand("下一页");
        } else if (GameScreen.instance.isKeyPressed((byte) 18) || GameScreen.instance.isKeyPressed((byte) 5)) {
            if (this.inMenu) {
                this.runMenuCommand(this.menu.getSelectedItem());
            } else {
                this.itemList.activateSelected();
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 12)) {
            // Key 12 opens the menu on the first press and runs the highlighted entry on the
            // second.
            if (this.inMenu) {
                this.runMenuCommand(this.menu.getSelectedItem());
                this.inMenu = false;
            } else {
                this.inMenu = true;
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 13)) {
            if (this.inMenu) {
                this.inMenu = false;
            } else {
                // With the menu closed, key 13 leaves the screen by switching the global state to
                // 17.
                GameScreen.currentState = 17;
            }
        }
    }

    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        ReaderUtils.drawHeader(graphics, null, this.title);
        ReaderUtils.drawContentArea(graphics);
        this.itemList.paint(graphics);
        if (this.inMenu) {
            this.menu.drawMenu(graphics);
            ReaderUtils.drawBottomBar(graphics, "选择", this.pageLabel, "取消");
        } else if (this.menu == null) {
            ReaderUtils.drawBottomBar(graphics, "选择", this.pageLabel, "返回");
        } else {
            ReaderUtils.drawBottomBar(graphics, "选项", this.pageLabel, "返回");
        }
    }

    @Override
    public final void onItemSelected(final Widget widget) {
        if (widget instanceof ItemCell) {
            // The detail (21) takes the issue; mode 0 (ReaderMenu.MODE_MAIN) makes the reader return to it.
            GameScreen.instance.articleListScreen.setBook(((ItemCell) widget).getItem(), 0);
            GameScreen.instance.changeState((byte) 21);
        }
    }

    /**
     * Scroll input moves the list only while the menu is closed.
     */
    public final void handleKey(final int delta) {
        if (!this.inMenu) {
            this.itemList.scrollBy(delta);
        }
    }

    /**
     * Returns true only when the menu is open and the tap hits one of its entries; a tap outside
     * it closes the menu, and taps on the list always return false.
     */
    public final boolean handlePointer(final int x, final int y) {
        boolean handled = false;
        if (!this.inMenu) {
            this.itemList.handlePointer(x, y);
        } else {
            byte selectAt;
            if ((selectAt = (byte) this.menu.selectAt(x, y)) != -1) {
                handled = true;
            } else {
                this.inMenu = false;
            }
        }
        return handled;
    }

    private void runMenuCommand(final String s) {
        if (s.equals("查看")) {
            if (this.itemList.getSelectedItem() != null) {
                this.itemList.getSelectedItem().dispatchEvent((Panel) this);
            }
        } else if (s.equals("收藏")) {
            if (this.itemList.getSelectedItem() != null) {
                // Sends a favorite request with the id and category of the highlighted row's book;
                // the list itself does not change.
                NetworkRequester.requestZineFavor(((ItemCell) this.itemList.getSelectedItem()).getItem().id, ((ItemCell) this.itemList.getSelectedItem()).getItem().category);
            }
        } else if (s.equals("上一页")) {
            if (ContentHolder.hasPrevListPage()) {
                ContentHolder.loadListPage(ContentHolder.listPage - 1);
                // The list is not changed here; update rebuilds it when the reply sets viewState
                // to 5.
                this.reloadPending = true;
            }
        } else if (s.equals("下一页")) {
            if (ContentHolder.hasNextListPage()) {
                ContentHolder.loadListPage(ContentHolder.listPage + 1);
                this.reloadPending = true;
            }
        } else if (s.equals("跳转")) {
            // Hands the display to a JumpForm that receives this screen.
            ReaderUtils.getDisplay().setCurrent(new JumpForm("跳转", this));
        }
        // Every command, known or not, closes the menu.
        this.inMenu = false;
    }

    /**
     * Requests the given list page; the list is rebuilt when the reply arrives in update.
     */
    public final void setPage(final int page) {
        ContentHolder.loadListPage(page);
        this.reloadPending = true;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }
}
