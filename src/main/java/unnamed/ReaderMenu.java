/*
 * Draws the current ContentHolder page image with tappable PageItem hotspots and three overlay
 * panels, one ContentPanel and two ScrollableText, that show the layer a hotspot points to.
 * setupPage rebuilds the option menu, hotspots and page label for each page. update polls
 * NetworkRequester, runs setupPage when viewState reaches 5, and while actionPending is set
 * carries the walk onto the new page by selecting its first or last hotspot and acting on it.
 * onItemSelected opens a panel for jump type 1 and moves to another page for jump type 2.
 * closeAndReturn either closes the open panels or, with none open, leaves the reader for a state
 * picked from target and mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ReaderMenu implements Panel, ItemListener {
    /**
     * closeAndReturn compares mode with these values; 0 is written there as a literal.
     */
    public static int MODE_MAIN   = 0;
    public static int MODE_LIST   = 1;
    private static int MODE_SEARCH = 2;
    public static int MODE_DETAIL = 3;

    private OptionMenu menu;
    /**
     * While true, the menu takes the navigation keys and pointer taps, and paint draws it.
     */
    private boolean selectingOption;
    /**
     * Hotspot widgets in page order; each widget's state holds its index here, which setSelected
     * and handlePointer copy into selectedIndex.
     */
    private java.util.Vector items;
    private Widget selected;
    private java.util.Vector overlays;
    /**
     * Position of selected in items; selectNext and selectPrevious bound it to 0 through size - 1.
     */
    private int selectedIndex;
    /**
     * Set when a type-1 hotspot is opened or a key arrives with a panel open; while set, a page
     * change continues the hotspot walk on the new page. closeAndReturn clears it when it closes
     * the panels.
     */
    private boolean actionPending;
    /**
     * 1 after a move to the next page and 0 after a move back; after the reply, update selects the
     * first hotspot for 1 and the last for 0.
     */
    private int lastDirection;
    private int mode;
    private BookItem target;
    /**
     * Same widgets as items, kept as an array for painting.
     */
    private PageItem[] pageItems;
    private ContentPanel pagePanel;
    private ScrollableText optionPanel;
    private ScrollableText infoPanel;
    /**
     * Centring offsets for the page image, also added to every hotspot position so the hotspots
     * line up with it.
     */
    private int offsetX;
    private int offsetY;
    private int navCount;
    private int lastNavKind;
    private String pageLabel;
    private java.util.Vector menuLabels;
    /**
     * Time of the last automatic page change; update ignores input until minInterval (2000 ms) has
     * passed since it.
     */
    private long lastTime;
    private long minInterval;
    /**
     * Cleared during the pause after an automatic page change, which hides the panels in paint
     * until update sets it again.
     */
    private boolean showPanels;
    /**
     * Set when a page change is requested while actionPending holds; the reply then starts the
     * pause.
     */
    private boolean pendingTransition;

    public ReaderMenu() {
        this.menuLabels = new java.util.Vector();
        this.optionPanel = new ScrollableText(0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
        this.pageLabel = "";
        this.lastTime = 0L;
        this.selectingOption = false;
        this.items = new java.util.Vector();
        this.selectedIndex = 0;
        this.actionPending = false;
        this.minInterval = 2000L;
        this.showPanels = true;
        this.pendingTransition = false;
        this.overlays = new java.util.Vector();
        this.selected = null;
        this.lastDirection = 0;
        this.mode = 0;
        this.pagePanel = new ContentPanel(0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
        // infoPanel starts 2 px higher and is 2 px taller than the other two panels, so its bottom
        // edge matches theirs.
        this.infoPanel = new ScrollableText(0, ReaderUtils.topBarHeight - 2, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight + 2);
        this.offsetX = 0;
        this.offsetY = 0;
        this.navCount = 1;
        this.lastNavKind = 0;
    }

    /**
     * Must run after a new page is in ContentHolder.currentPage, since the hotspots, offsets and
     * label all come from it.
     */
    public final void setupPage() {
        this.menuLabels.removeAllElements();
        if (ContentHolder.hasPrevPage()) {
            this.menuLabels.addElement("上一页");
        }
        if (ContentHolder.hasNextPage()) {
            this.menuLabels.addElement("下一页");
        }
        // The paging entries depend on the current page, so runMenuCommand matches these labels by
        // text.
        this.menuLabels.addElement("返回目录");
        this.menuLabels.addElement("跳转");
        this.menu = new OptionMenu(AppMain.toStringArray(this.menuLabels), ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
        this.items.removeAllElements();
        this.selectedIndex = 0;
        // A page without a view or link list leaves items empty, and no hotspot is selected.
        if (ContentHolder.currentPage != null && ContentHolder.currentPage.getView() != null && ContentHolder.currentPage.getView().getLinks() != null) {
            final java.util.Vector children;
            children = ContentHolder.currentPage.getView().getLinks();
            // For example, a 240 px screen with a 200 px image gives offsetX 20; with a 30 px top
            // bar, a 40 px bottom bar, a 320 px screen and a 200 px tall image, offsetY = 30 +
            // (320 - 30 - 40 - 200) / 2 = 55.
            this.offsetX = (ReaderUtils.screenWidth - ContentHolder.currentPage.getView().image.getWidth()) / 2;
            this.offsetY = ReaderUtils.topBarHeight + (ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight - ContentHolder.currentPage.getView().image.getHeight()) / 2;
            this.pageItems = new PageItem[children.size()];
            for (int i = 0; i < children.size(); ++i) {
                this.pageItems[i] = new PageItem((JumpInstruction) children.elementAt(i));
                this.pageItems[i].setOwner(this);
                // Link positions are relative to the image and are moved here into screen
                // coordinates.
                this.pageItems[i].setX(this.pageItems[i].getX() + this.offsetX);
                this.pageItems[i].setY(this.pageItems[i].getY() + this.offsetY);
                final Widget widget;
                widget = this.pageItems[i];
                widget.setState(this.items.size());
                this.items.addElement(widget);
            }
            if (!this.items.isEmpty()) {
                this.setSelected((Widget) this.items.firstElement());
            }
        }
        // pageIndex is zero-based: index 0 of 8 pages shows "1/8".
        this.pageLabel = new StringBuffer(String.valueOf(ContentHolder.pageIndex + 1)).append("/").append(ContentHolder.pageCount).toString();
    }

    public final void update() {
        NetworkRequester.onReceive();
        // input waits a moment after an automatic page change
        if (System.currentTimeMillis() - this.lastTime < this.minInterval) {
            return;
        }
        // Reached only after the pause, so the panels hidden at an automatic page change reappear
        // and the waiting reply is processed only now.
        this.showPanels = true;
        if (NetworkRequester.viewState == 1) {
            return;
        }
        if (NetworkRequester.viewState == 5) {
            NetworkRequester.viewState = 0;
            this.setupPage();
            // A page key pressed in the same frame as the reply is handled against the new
            // hotspots.
            this.handleNavKeys();
            if (this.actionPending) {
                if (!this.items.isEmpty()) {
                    // When going back (0), the last hotspot is chosen so the walk resumes at the
                    // end of the previous page; otherwise at its first.
                    if (this.lastDirection == 0) {
                        this.setSelected((Widget) this.items.lastElement());
                    } else {
                        this.setSelected((Widget) this.items.firstElement());
                    }
                    PageItem pageItem;
                    // A type-1 hotspot is opened at once; a type-2 hotspot closes any open panel
                    // instead.
                    if ((pageItem = (PageItem) this.selected).getJump().jumpType == 1) {
                        this.selected.dispatchEvent((Panel) this);
                    } else if (pageItem.getJump().jumpType == 2 && (this.infoPanel.isVisible() || this.optionPanel.isVisible() || this.pagePanel.isVisible())) {
                        this.closeAndReturn();
                    }
                } else if (this.infoPanel.isVisible() || this.optionPanel.isVisible() || this.pagePanel.isVisible()) {
                    this.infoPanel.setVisible(false);
                    this.optionPanel.setVisible(false);
                    this.pagePanel.setVisible(false);
                }
                if (this.pendingTransition) {
                    this.pendingTransition = false;
                    // Hides the panels and starts the pause that the check at the top of update
                    // enforces.
                    this.showPanels = false;
                    this.lastTime = System.currentTimeMillis();
                }
            } else if (!this.items.isEmpty()) {
                this.setSelected((Widget) this.items.firstElement());
            } else {
                this.selected = null;
            }
        } else if (NetworkRequester.viewState != 0) {
            NetworkRequester.viewState = 0;
            if (this.pendingTransition) {
                this.pendingTransition = false;
            }
        }

        // With no panel open, each key branch returns, so only key 13 with the menu closed reaches
        // closeAndReturn below.
        if (!this.optionPanel.isVisible() && !this.pagePanel.isVisible() && !this.infoPanel.isVisible()) {
            if (GameScreen.instance.isKeyPressed((byte) 14) || GameScreen.instance.isKeyPressed((byte) 2)) {
                if (this.selectingOption) {
                    this.menu.setSelectedIndex(ReaderUtils.moveSelection(this.menu.getSelectedIndex(), this.menu.getItemCount()));
                } else {
                    this.selectPrevious();
                }
                return;
            } else if (GameScreen.instance.isKeyPressed((byte) 15) || GameScreen.instance.isKeyPressed((byte) 8)) {
                if (this.selectingOption) {
                    this.menu.setSelectedIndex(ReaderUtils.moveSelection(this.menu.getSelectedIndex(), this.menu.getItemCount()));
                } else {
                    this.selectNext();
                }
                return;
            } else if (GameScreen.instance.isKeyPressed((byte) 16) || GameScreen.instance.isKeyPressed((byte) 4)) {
                if (!this.selectingOption) {
                    this.prevPage();
                }
                return;
            } else if (GameScreen.instance.isKeyPressed((byte) 17) || GameScreen.instance.isKeyPressed((byte) 6)) {
                if (!this.selectingOption) {
                    this.nextPage();
                }
                return;
            } else if (GameScreen.instance.isKeyPressed((byte) 18) || GameScreen.instance.isKeyPressed((byte) 5)) {
                if (this.selectingOption) {
                    this.runMenuCommand(this.menu.getSelectedItem());
                } else if (this.selected != null) {
                    this.selected.dispatchEvent((Panel) this);
                }
                return;
            } else if (GameScreen.instance.isKeyPressed((byte) 12)) {
                if (this.selectingOption) {
                    this.runMenuCommand(this.menu.getSelectedItem());
                    this.selectingOption = false;
                } else {
                    this.selectingOption = true;
                }
                return;
            } else if (!GameScreen.instance.isKeyPressed((byte) 13)) {
                return;
            }
            // Key 13 first closes the menu; only with the menu closed does it fall through to
            // leave.
            if (this.selectingOption) {
                this.selectingOption = false;
                return;
            }
        } else {
            // With a panel open, the visible text panel scrolls and the page keys walk hotspots
            // through handleNavKeys; key 13 then makes closeAndReturn close the panels.
            if (this.optionPanel.isVisible()) {
                this.optionPanel.updateScroll();
            } else if (!this.pagePanel.isVisible()) {
                if (this.infoPanel.isVisible()) {
                    this.infoPanel.updateScroll();
                }
            }
            this.actionPending = true;
            this.handleNavKeys();
            if (!GameScreen.instance.isKeyPressed((byte) 13)) {
                return;
            }
        }
        this.closeAndReturn();
    }

    public final void paint(final Graphics graphics) {
        ReaderUtils.drawContentArea(graphics);
        graphics.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        if (ContentHolder.currentPage != null && ContentHolder.currentPage.getView() != null && ContentHolder.currentPage.getView().image != null) {
            graphics.drawImage(ContentHolder.currentPage.getView().image, this.offsetX, this.offsetY, 0x14);
        }
        if (this.pageItems != null) {
            for (int i = 0; i < this.pageItems.length; ++i) {
                this.pageItems[i].paint(graphics);
            }
        }
        // During the pause after an automatic page change, the panels are not drawn even if
        // visible.
        if (this.showPanels) {
            this.pagePanel.paint(graphics);
            this.optionPanel.paint(graphics);
            this.infoPanel.paint(graphics);
        }
        graphics.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        // While a panel is open the left label is empty, as no menu can be opened from it.
        if (this.pagePanel.isVisible() || this.optionPanel.isVisible() || this.infoPanel.isVisible()) {
            ReaderUtils.drawBottomBar(graphics, "", this.pageLabel, "返回");
        } else if (this.selectingOption) {
            this.menu.drawMenu(graphics);
            ReaderUtils.drawBottomBar(graphics, "选择", this.pageLabel, "取消");
        } else {
            if (this.menu == null) {
                ReaderUtils.drawBottomBar(graphics, "选择", this.pageLabel, "返回");
            } else {
                ReaderUtils.drawBottomBar(graphics, "选项", this.pageLabel, "返回");
            }
        }
        graphics.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        if (this.target != null && this.target.title != null) {
            if (this.target.subtitle != null) {
                // Title and subtitle are joined with no separator.
                ReaderUtils.drawHeader(graphics, null, new StringBuffer(String.valueOf(this.target.title)).append(this.target.subtitle).toString());
            } else {
                ReaderUtils.drawHeader(graphics, null, this.target.title);
            }
        }
    }

    @Override
    public final void onItemSelected(final Widget widget) {
        if (widget instanceof PageItem) {
            final JumpInstruction jumpInstruction;
            if ((jumpInstruction = ((PageItem) widget).getJump()) == null) {
                return;
            }
            if (jumpInstruction.jumpType == 1) {
                this.actionPending = true;
                final BaseLayer baseLayer;
                // jumpIndex indexes the page's child layers, and the layer's type picks which
                // panel shows it; each case shows one panel and hides the other two. A layer of
                // any other type sets actionPending but opens nothing.
                if ((baseLayer = (BaseLayer) ContentHolder.currentPage.getChildren().elementAt(jumpInstruction.jumpIndex)) instanceof GroupLayer) {
                    this.pagePanel.setContent((GroupLayer) baseLayer);
                    this.pagePanel.setVisible(true);
                    this.optionPanel.setVisible(false);
                    this.infoPanel.setVisible(false);
                    return;
                }
                if (baseLayer instanceof ImageElement) {
                    // The scroll position is reset before new content, so each opening starts at
                    // the top.
                    this.optionPanel.resetScroll();
                    this.optionPanel.setContent((ImageElement) baseLayer);
                    this.optionPanel.setVisible(true);
                    this.pagePanel.setVisible(false);
                    this.infoPanel.setVisible(false);
                    return;
                }
                if (baseLayer instanceof ComposeLayer) {
                    this.infoPanel.resetScroll();
                    this.infoPanel.setContent((ComposeLayer) baseLayer);
                    this.infoPanel.setVisible(true);
                    this.optionPanel.setVisible(false);
                    this.pagePanel.setVisible(false);
                    return;
                }
            } else if (jumpInstruction.jumpType == 2) {
                // Moves straight to the target page.
                openPage(jumpInstruction.jumpIndex);
            }
        }
    }

    public final boolean handlePointer(final int x, final int y) {
        boolean handled = false;
        if (!this.selectingOption) {
            if (!this.pagePanel.isVisible() && !this.optionPanel.isVisible() && !this.infoPanel.isVisible()) {
                // Overlays are tried from last to first, and only the first one hit gets the tap.
                for (int i = this.overlays.size() - 1; i >= 0; --i) {
                    final Overlay overlay;
                    if ((overlay = (Overlay) this.overlays.elementAt(i)).hitTest(x, y) != null) {
                        overlay.pointerPressed(x, y);
                        break;
                    }
                }
                // Hotspots are also tried from last to first, so the one painted on top wins; a
                // hit is selected and activated in one step.
                for (int k = this.items.size() - 1; k >= 0; --k) {
                    final Widget widget;
                    if ((widget = (Widget) this.items.elementAt(k)).hitTest(x, y) != null) {
                        if (this.selected != null) {
                            this.selected.setSelected(false);
                        }
                        this.selected = widget;
                        this.selected.setSelected(true);
                        this.selectedIndex = this.selected.getState();
                        this.selected.dispatchEvent((Panel) this);
                        break;
                    }
                }
            } else {
                // With a panel open, taps reach only the two text panels; the ContentPanel gets
                // none.
                if (this.optionPanel.isVisible()) {
                    this.optionPanel.pointerPressed(x, y);
                }
                if (this.infoPanel.isVisible()) {
                    this.infoPanel.pointerPressed(x, y);
                }
            }
        } else {
            byte selectAt;
            if ((selectAt = (byte) this.menu.selectAt(x, y)) != -1) {
                handled = true;
            } else {
                this.selectingOption = false;
            }
        }
        return handled;
    }

    /**
     * Scrolls only the visible text panel, and nothing while the menu is open.
     */
    public final void handleKey(final int delta) {
        if (!this.selectingOption) {
            if (this.optionPanel.isVisible()) {
                this.optionPanel.scrollBy(delta);
            } else if (this.infoPanel.isVisible()) {
                this.infoPanel.scrollBy(delta);
            }
        }
    }

    private void runMenuCommand(final String s) {
        if (s.equals("上一页")) {
            this.prevPage();
        } else if (s.equals("下一页")) {
            this.nextPage();
        } else if (s.equals("返回目录")) {
            // pageIndex is set directly so the label in setupPage matches the catalog page.
            ContentHolder.goToPage(ContentHolder.catalogPage);
            ContentHolder.pageIndex = ContentHolder.catalogPage;
        } else if (s.equals("跳转")) {
            this.lastNavKind = 2;
            this.navCount++;
            ReaderUtils.getDisplay().setCurrent(new JumpForm("页面跳转", this));
        }
        this.selectingOption = false;
    }

    /**
     * The argument must not be null; the previous selection is cleared first so only one widget
     * shows as selected.
     */
    private void setSelected(final Widget selected) {
        if (this.selected != null) {
            this.selected.setSelected(false);
        }
        this.selected = selected;
        this.selected.setSelected(true);
        this.selectedIndex = this.selected.getState();
    }

    /**
     * mode is compared with the MODE_ constants in closeAndReturn, where 0 is MODE_MAIN.
     */
    public final void setTarget(final BookItem target, final int mode) {
        this.target = target;
        this.mode = mode;
    }

    /**
     * The select key closes panels or leaves the reader. The next and previous keys walk to the
     * adjacent hotspot, opening it for type 1 or turning the page for type 2, and at either end
     * they turn the page. For example, with 3 hotspots and selectedIndex 2, the next key finds no
     * next hotspot and moves to the next page.
     */
    private void handleNavKeys() {
        if (GameScreen.instance.isKeyPressed((byte) 18) || GameScreen.instance.isKeyPressed((byte) 5)) {
            this.closeAndReturn();
        }
        if (GameScreen.instance.isKeyPressed((byte) 17) || GameScreen.instance.isKeyPressed((byte) 6)) {
            if (this.selectedIndex < this.items.size() - 1) {
                this.selectNext();
                PageItem pageItem;
                // Assumes every hotspot in items is a PageItem with a jump; the panels are closed
                // before the next one opens.
                if ((pageItem = (PageItem) this.selected).getJump().jumpType == 1) {
                    this.pagePanel.setVisible(false);
                    this.optionPanel.setVisible(false);
                    this.infoPanel.setVisible(false);
                    this.selected.dispatchEvent((Panel) this);
                } else if (pageItem.getJump().jumpType == 2) {
                    this.closeAndReturn();
                    if (ContentHolder.hasNextPage()) {
                        this.nextPage();
                        this.lastDirection = 1;
                    }
                }
            } else if (ContentHolder.hasNextPage()) {
                this.nextPage();
                // Records direction 1 so the reply selects the first hotspot of the new page.
                this.lastDirection = 1;
                return;
            }
        } else if (GameScreen.instance.isKeyPressed((byte) 16) || GameScreen.instance.isKeyPressed((byte) 4)) {
            if (this.selectedIndex > 0) {
                this.selectPrevious();
                PageItem pageItem;
                if ((pageItem = (PageItem) this.selected).getJump().jumpType == 1) {
                    this.pagePanel.setVisible(false);
                    this.optionPanel.setVisible(false);
                    this.infoPanel.setVisible(false);
                    this.selected.dispatchEvent((Panel) this);
                } else if (pageItem.getJump().jumpType == 2) {
                    this.closeAndReturn();
                    if (ContentHolder.hasPrevPage()) {
                        this.prevPage();
                        this.lastDirection = 0;
                    }
                }
            } else if (ContentHolder.hasPrevPage()) {
                this.prevPage();
                // Records direction 0 so the reply selects the last hotspot of the earlier page.
                this.lastDirection = 0;
                return;
            }
        }
    }

    /**
     * Stops at the first hotspot without wrapping.
     */
    private void selectPrevious() {
        if (this.selectedIndex > 0) {
            --this.selectedIndex;
            if (this.selected != null) {
                this.selected.setSelected(false);
            }
            this.selected = (Widget) this.items.elementAt(this.selectedIndex);
            this.selected.setSelected(true);
        }
    }

    /**
     * Stops at the last hotspot without wrapping.
     */
    private void selectNext() {
        if (this.selectedIndex < this.items.size() - 1) {
            ++this.selectedIndex;
            if (this.selected != null) {
                this.selected.setSelected(false);
            }
            this.selected = (Widget) this.items.elementAt(this.selectedIndex);
            this.selected.setSelected(true);
        }
    }

    private void nextPage() {
        if (ContentHolder.hasNextPage()) {
            this.lastNavKind = 0;
            this.navCount++;
            if (this.actionPending) {
                // A page change during an active walk will trigger the pause when its reply
                // arrives.
                this.pendingTransition = true;
            }
            ContentHolder.nextPage();
        }
    }

    private void prevPage() {
        if (ContentHolder.hasPrevPage()) {
            this.lastNavKind = 1;
            this.navCount++;
            if (this.actionPending) {
                this.pendingTransition = true;
            }
            ContentHolder.prevPage();
        }
    }

    /**
     * Keeps pageIndex in step with the requested page, as setupPage builds the label from it.
     */
    public static void openPage(final int page) {
        ContentHolder.goToPage(page);
        ContentHolder.pageIndex = page;
    }

    /**
     * With a panel open this only closes the panels and clears actionPending. Otherwise it leaves
     * the reader for a state picked by Channels.current, then mode, then AppMain.listType; with no
     * target the state does not change.
     */
    private void closeAndReturn() {
        if (!this.pagePanel.isVisible() && !this.optionPanel.isVisible() && !this.infoPanel.isVisible()) {
            if (this.target != null) {
                // Stores the reader's book in ContentHolder and flushes pending reading history
                // before the page is dropped.
                ContentHolder.currentItem = this.target;
                ReadingHistory.getInstance().sendPending();
                ContentHolder.currentPage = null;
                if (Channels.current == 4) {
                    GameScreen.currentState = 2;
                } else if (this.mode == 0) {
                    if (AppMain.listType == 1) {
                        GameScreen.currentState = 27;
                    } else {
                        GameScreen.currentState = 21;
                    }
                } else if (this.mode == MODE_LIST) {
                    GameScreen.currentState = 16;
                    GameScreen.instance.bookshelf.refresh();
                } else if (this.mode == MODE_SEARCH) {
                    GameScreen.currentState = 26;
                } else if (this.mode == MODE_DETAIL) {
                    GameScreen.currentState = 30;
                }
            }
        } else {
            this.pagePanel.setVisible(false);
            this.optionPanel.setVisible(false);
            this.infoPanel.setVisible(false);
            this.actionPending = false;
        }
    }
}
