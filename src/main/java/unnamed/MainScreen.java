/*
 * Runs the home screen, which has three tabs and an options menu. Tab 0 is a category list built
 * from AppMain.indexPages; tab 1 is a search page with a keyword field and hot keywords from
 * AppMain.searchResults; tab 2 is a shelf list built from AppMain.picBookList. init must run
 * before handleKeys or paint, because it creates every widget. Widgets get this screen as owner,
 * and onItemSelected turns their selections mostly into NetworkRequester calls. handleKeys polls
 * NetworkRequester each frame and, when a request finishes with viewState 5, completes what
 * shelfLoaded, shelfPending and readPending recorded. Key, pointer and scroll input goes to the
 * open menu, otherwise to the current tab's list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen implements Panel, ItemListener {
    private String title = "标题";
    private ItemList categoryList = null;
    private ScrollList shelfList = null;
    private ScrollList searchList = null;
    private TabButton homeTab = null;
    private TabButton searchTab = null;
    private TabButton categoryTab = null;
    /**
     * The highlighted tab button; selectTab clears its highlight before switching.
     */
    private TabButton activeTab = null;
    private CheckItem[] categoryItems = null;
    /**
     * One row per volume: its book items followed by a 更多 (more) TextItem, handed to
     * categoryList.setItems.
     */
    private Widget[][] categoryRows = null;
    private SearchField searchInput = null;
    private CaptionItem searchHint = null;
    private CaptionItem searchButton = null;
    private CaptionItem hotSearchLabel = null;
    private int tabWidth = 0;
    private int tabHeight = 0;
    /**
     * 0 is the category list, 1 is search and 2 is the shelf; the value picks which list gets
     * input and painting.
     */
    private int currentTab = 0;
    private OptionMenu menu;
    private boolean menuOpen = false;
    /**
     * Set once the shelf list has been rebuilt from a completed request. It is cleared on leaving
     * the screen, so the next visit requests the shelf again.
     */
    private boolean shelfLoaded = false;
    /**
     * Actions waiting on the current request. handleKeys carries them out only when the request
     * completes with viewState 5, and drops them otherwise.
     */
    private boolean shelfPending = false;
    private boolean readPending = false;
    /**
     * Static, so the last search term outlives a MainScreen instance and pre-fills the search
     * field of the next one.
     */
    private static String lastKeyword = "";

    public MainScreen(String title) {
        this.title = title;
    }

    public final void init() {
        // The tabs split the screen width into thirds and sit below the top bar, one font line
        // plus 4 px tall. The lists fill the space between the tabs and the bottom bar.
        this.tabWidth = ReaderUtils.screenWidth / 3;
        this.tabHeight = ReaderUtils.uiFontHeight + 4;
        this.homeTab = new TabButton(0, ReaderUtils.topBarHeight, this.tabWidth, this.tabHeight, "首页");
        this.searchTab = new TabButton(this.tabWidth, ReaderUtils.topBarHeight, this.tabWidth, this.tabHeight, "搜索");
        this.categoryTab = new TabButton(this.tabWidth << 1, ReaderUtils.topBarHeight, this.tabWidth, this.tabHeight, "分类");
        this.homeTab.setOwner(this);
        this.searchTab.setOwner(this);
        this.categoryTab.setOwner(this);
        this.selectTab(this.homeTab);
        this.categoryList = new ItemList(0, ReaderUtils.topBarHeight + this.tabHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - this.tabHeight - ReaderUtils.bottomBarHeight, this);
        Vector volumes = AppMain.indexPages;
        this.categoryItems = new CheckItem[volumes.size()];
        this.categoryRows = new Widget[volumes.size()][];

        int i;
        for(i = 0; i < this.categoryItems.length; ++i) {
            BookVolume volume = (BookVolume)volumes.elementAt(i);
            this.categoryItems[i] = new CheckItem(volume);
            this.categoryItems[i].setOwner(this);
            TextItem moreItem;
            (moreItem = new TextItem("更多")).setRightAligned((byte)1);
            moreItem.setHint(volume.name);
            moreItem.setOwner(this);
            // Only the first volume starts checked.
            if (i == 0) {
                this.categoryItems[i].setChecked(true);
            }

            this.categoryList.addItem(this.categoryItems[i]);
            // A row holds the book count plus one slot for the more item, so a volume with no
            // books gets a row with only the more item.
            this.categoryRows[i] = new Widget[volume.books.size() + 1];

            for(int j = 0; j < this.categoryRows[i].length - 1; ++j) {
                this.categoryRows[i][j] = new ImageListItem((ParsedRecord)volume.books.elementAt(j));
                this.categoryRows[i][j].setOwner(this);
            }

            // the last cell of each row is the "more" entry
            this.categoryRows[i][this.categoryRows[i].length - 1] = moreItem;
            this.categoryRows[i][this.categoryRows[i].length - 1].setOwner(this);
        }

        this.categoryList.setItems(this.categoryRows);
        this.categoryList.refresh();
        this.categoryList.selectIndex(0);
        this.searchList = new ScrollList(0, ReaderUtils.topBarHeight + this.tabHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - this.tabHeight - ReaderUtils.bottomBarHeight, this);
        this.searchInput = new SearchField(lastKeyword);
        this.searchHint = new CaptionItem("请输入书名:");
        this.searchButton = new CaptionItem("开始搜索");
        this.hotSearchLabel = new CaptionItem("[热门搜索]");
        this.searchInput.setOwner(this);
        this.searchButton.setOwner(this);
        this.searchList.addItem(this.searchHint);
        this.searchList.addItem(this.searchInput);
        this.searchList.addItem(this.searchButton);
        this.searchList.addItem(this.hotSearchLabel);
        Vector keywords;
        // Hot keywords come from AppMain.searchResults. Each becomes a LabelItem that starts a
        // keyed search when selected.
        LabelItem[] keywordItems = new LabelItem[(keywords = AppMain.searchResults).size()];

        for(i = 0; i < keywordItems.length; ++i) {
            keywordItems[i] = new LabelItem((String)keywords.elementAt(i));
            keywordItems[i].setOwner(this);
            this.searchList.addItem(keywordItems[i]);
        }

        // The search field starts selected, so the first activation on the search tab targets it.
        this.searchList.setSelected(this.searchInput);
        // This also empties AppMain.picBookList; see loadShelf.
        this.loadShelf();
        Vector menuItems;
        (menuItems = new Vector()).addElement("查看");
        menuItems.addElement("收藏");
        menuItems.addElement("搜索");
        // The menu sits just above the bottom bar. Its labels (view, favourite, search) are
        // matched verbatim in runMenuCommand.
        this.menu = new OptionMenu(AppMain.toStringArray(menuItems), ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
    }

    /**
     * Called each frame. It first lets NetworkRequester process responses and returns at once
     * while viewState is 1. Otherwise it handles pending actions and then at most one key, since
     * every key branch ends the call.
     */
    public final void handleKeys() {
        NetworkRequester.onReceive();
        if (NetworkRequester.viewState == 1) {
            return;
        } else {
            // viewState 5 is reset to 0 and runs the pending actions. Any other value is also
            // reset to 0, but the pending actions are discarded.
            if (NetworkRequester.viewState == 5) {
                NetworkRequester.viewState = 0;
                // The shelf is rebuilt only while tab 2 is shown and only once, because loadShelf
                // empties AppMain.picBookList.
                if (this.currentTab == 2 && !this.shelfLoaded) {
                    this.loadShelf();
                    this.shelfLoaded = true;
                }

                if (this.shelfPending) {
                    this.shelfPending = false;
                    GameScreen.instance.bookshelf.setNeedsReload(true);
                    GameScreen.instance.bookshelf.selectIndex(2);
                    GameScreen.instance.changeState((byte)16);
                }

                if (this.readPending) {
                    this.readPending = false;
                    // comics (listType 2) have their own detail screen
                    GameScreen.instance.changeState((byte)(AppMain.listType == 2 ? 29 : 27));
                }
            } else {
                NetworkRequester.viewState = 0;
                if (this.shelfPending) {
                    this.shelfPending = false;
                }

                if (this.readPending) {
                    this.readPending = false;
                }
            }

            // Key dispatch: 14 or 2 select the previous item, 15 or 8 the next item, 16 or 4 go to
            // the previous tab, 17 or 6 to the next tab, 18 or 5 activate, 12 opens or runs the
            // menu, and 13 closes the menu or leaves.
            if (!GameScreen.instance.isKeyPressed((byte)14) && !GameScreen.instance.isKeyPressed((byte)2)) {
                if (!GameScreen.instance.isKeyPressed((byte)15) && !GameScreen.instance.isKeyPressed((byte)8)) {
                    if (!GameScreen.instance.isKeyPressed((byte)16) && !GameScreen.instance.isKeyPressed((byte)4)) {
                        if (!GameScreen.instance.isKeyPressed((byte)17) && !GameScreen.instance.isKeyPressed((byte)6)) {
                            // Activation goes to the open menu, otherwise to the selected item of
                            // the current tab's list.
                            if (GameScreen.instance.isKeyPressed((byte)18) || GameScreen.instance.isKeyPressed((byte)5)) {
                                if (this.menuOpen) {
                                    this.runMenuCommand(this.menu.getSelectedItem());
                                    return;
                                }

                                switch(this.currentTab) {
                                    case 0:
                                        this.categoryList.activateSelected();
                                        return;
                                    case 1:
                                        this.searchList.activateSelected();
                                        return;
                                    case 2:
                                        this.shelfList.activateSelected();
                                        return;
                                }

                                return;
                            }

                            // Key 12 toggles the options menu only on tab 0; on the other tabs it
                            // activates the selection like the activate keys do.
                            if (GameScreen.instance.isKeyPressed((byte)12)) {
                                if (this.currentTab != 0) {
                                    switch(this.currentTab) {
                                        case 1:
                                            this.searchList.activateSelected();
                                            return;
                                        case 2:
                                            this.shelfList.activateSelected();
                                            return;
                                    }

                                    return;
                                }

                                if (this.menuOpen) {
                                    this.runMenuCommand(this.menu.getSelectedItem());
                                    this.menuOpen = false;
                                    return;
                                }

                                this.menuOpen = true;
                                return;
                            }

                            if (GameScreen.instance.isKeyPressed((byte)13)) {
                                if (this.menuOpen) {
                                    this.menuOpen = false;
                                    return;
                                }

                                // Leaving resets shelfLoaded so the shelf is fetched again on the
                                // next visit, and sets GameScreen.currentState to 2 directly.
                                this.shelfLoaded = false;
                                GameScreen.currentState = 2;
                                return;
                            }
                        } else {
                            // Tab keys are ignored while the menu is open. Moving to the next tab
                            // wraps from 2 to 0, then selectTab highlights the matching button.
                            if (this.menuOpen) {
                                return;
                            }

                            this.currentTab = ++this.currentTab % 3;
                            switch(this.currentTab) {
                                case 0:
                                    this.selectTab(this.homeTab);
                                    break;
                                case 1:
                                    this.selectTab(this.searchTab);
                                    break;
                                case 2:
                                    this.selectTab(this.categoryTab);
                                    break;
                                default:
                                    this.selectTab(this.homeTab);
                            }
                        }
                    } else {
                        if (this.menuOpen) {
                            return;
                        }

                        // Moving to the previous tab wraps from 0 to 2.
                        if (this.currentTab - 1 < 0) {
                            this.currentTab = 2;
                        } else {
                            this.currentTab = --this.currentTab % 3;
                        }

                        switch(this.currentTab) {
                            case 0:
                                this.selectTab(this.homeTab);
                                break;
                            case 1:
                                this.selectTab(this.searchTab);
                                break;
                            case 2:
                                this.selectTab(this.categoryTab);
                                break;
                            default:
                                this.selectTab(this.homeTab);
                        }
                    }

                    return;
                }

                // With the menu open, up and down move the menu highlight through
                // ReaderUtils.moveSelection instead of moving the list selection.
                if (this.menuOpen) {
                    this.menu.setSelectedIndex(ReaderUtils.moveSelection(this.menu.getSelectedIndex(), this.menu.getItemCount()));
                    return;
                }

                switch(this.currentTab) {
                    case 0:
                        this.categoryList.selectNext();
                        return;
                    case 1:
                        this.searchList.selectNext();
                        return;
                    case 2:
                        this.shelfList.selectNext();
                        return;
                    default:
                        this.categoryList.selectNext();
                        return;
                }
            }

            if (this.menuOpen) {
                this.menu.setSelectedIndex(ReaderUtils.moveSelection(this.menu.getSelectedIndex(), this.menu.getItemCount()));
                return;
            }

            switch(this.currentTab) {
                case 0:
                    this.categoryList.selectPrevious();
                    return;
                case 1:
                    this.searchList.selectPrevious();
                    return;
                case 2:
                    this.shelfList.selectPrevious();
                    return;
                default:
                    this.categoryList.selectPrevious();
            }

        }
    }

    /**
     * Draws the current tab's list first, then resets the clip to the full screen so the header
     * and tab buttons are drawn over it regardless of the clip the list left.
     */
    public final void paint(Graphics graphics) {
        ReaderUtils.drawContentArea(graphics);
        switch(this.currentTab) {
            case 0:
                this.categoryList.paint(graphics);
                break;
            case 1:
                this.searchList.paint(graphics);
                break;
            case 2:
                this.shelfList.paint(graphics);
                break;
            default:
                this.categoryList.paint(graphics);
        }

        graphics.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        ReaderUtils.drawHeader(graphics, (Image)null, this.title);
        this.homeTab.paint(graphics);
        this.searchTab.paint(graphics);
        this.categoryTab.paint(graphics);
        graphics.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        // Footer labels follow the mode: 选择/取消 (select/cancel) while the menu is open; otherwise
        // 返回 (back) on the right, with 选项 (options), 搜索 (search) or 确定 (OK) on the left depending
        // on the tab.
        if (this.menuOpen) {
            this.menu.drawMenu(graphics);
            ReaderUtils.drawFooter(graphics, "选择", "取消");
        } else if (this.menu == null) {
            ReaderUtils.drawFooter(graphics, "选择", "返回");
        } else if (this.currentTab == 0) {
            ReaderUtils.drawFooter(graphics, "选项", "返回");
        } else if (this.currentTab == 1) {
            ReaderUtils.drawFooter(graphics, "搜索", "返回");
        } else {
            ReaderUtils.drawFooter(graphics, "确定", "返回");
        }
    }

    /**
     * Chooses the action by the selected widget's type. Tab buttons set currentTab, book, shelf,
     * keyword and more items start NetworkRequester requests tagged with AppMain.listType, and
     * check items toggle.
     */
    public final void onItemSelected(Widget widget) {
        if (widget.equals(this.homeTab)) {
            this.currentTab = 0;
        } else if (widget.equals(this.searchTab)) {
            this.currentTab = 1;
        } else {
            if (widget.equals(this.categoryTab)) {
                this.currentTab = 2;
                // The shelf list itself is rebuilt in handleKeys once this request finishes.
                if (!this.shelfLoaded) {
                    NetworkRequester.requestAssort(AppMain.listType);
                }
            } else if (widget instanceof CheckItem) {
                CheckItem checkItem;
                (checkItem = (CheckItem)widget).setChecked(!checkItem.isChecked());
                this.categoryList.refresh();
            } else if (widget instanceof ImageListItem) {
                ImageListItem listItem;
                ParsedRecord record = (listItem = (ImageListItem)widget).getItem();
                // The reading history records type 0 with the book's id and text before the order
                // request is sent.
                ReadingHistory.getInstance().historyType = 0;
                ReadingHistory.getInstance().recordId = record.itemId;
                ReadingHistory.getInstance().url = record.text;
                // readPending makes handleKeys open AppMain.currentBook when this request
                // completes with state 5.
                NetworkRequester.requestBookOrder(AppMain.listType, record.itemId);
                this.readPending = true;
            } else if (widget instanceof FavoriteItem) {
                // historyType records how a list was reached: 2 for a shelf category here, 1 for a
                // keyword search.
                ReadingHistory.getInstance().historyType = 2;
                NetworkRequester.requestProductList(AppMain.listType, ((FavoriteItem)widget).getCategory().id, 1);
            } else if (widget instanceof LabelItem) {
                ReadingHistory.getInstance().historyType = 1;
                NetworkRequester.requestKeyedList(AppMain.listType, ((LabelItem)widget).getText(), 1);
            } else if (widget instanceof TextItem) {
                // The hint is the volume name, trimmed and parsed with Integer.parseInt, which
                // throws NumberFormatException for a non-numeric name; " 12 " becomes 12.
                NetworkRequester.requestItemPage(AppMain.listType, Integer.parseInt(((TextItem)widget).getHint().trim()), 1);
            } else if (widget instanceof CaptionItem) {
                // Only the caption reading 开始搜索 (start search) acts, and only when the field holds
                // non-blank text. The trimmed text is both sent and saved in lastKeyword.
                if ((((CaptionItem) widget).getText().equals("开始搜索")) && this.searchInput.getText() != null && !this.searchInput.getText().trim().equals("")) {
                    ReadingHistory.getInstance().historyType = 1;
                    ReadingHistory.getInstance().currentIndex = 1;
                    NetworkRequester.requestKeyedList(AppMain.listType, this.searchInput.getText().trim(), 1);
                    lastKeyword = this.searchInput.getText().trim();
                }
            } else {
                if (widget instanceof SearchField) {
                    new InputDialog("搜索", "", 101, 0, (SearchField)widget);
                }

            }
        }
    }

    /**
     * Returns true only when the menu is open and the tap selects one of its entries. Taps on tabs
     * or lists are acted on but still return false.
     */
    public final boolean onPointerPressed(int x, int y) {
        boolean handled = false;
        byte selected;
        if (!this.menuOpen) {
            if (this.homeTab.hitTest(x, y) != null) {
                this.selectTab(this.homeTab);
            } else if (this.searchTab.hitTest(x, y) != null) {
                this.selectTab(this.searchTab);
            } else if (this.categoryTab.hitTest(x, y) != null) {
                this.selectTab(this.categoryTab);
            } else if (this.currentTab == 0 && this.categoryList.hitTest(x, y) != null) {
                this.categoryList.handlePointer(x, y);
            } else if (this.currentTab == 1 && this.searchList.hitTest(x, y) != null) {
                this.searchList.handlePointer(x, y);
            } else if (this.currentTab == 2 && this.shelfList.hitTest(x, y) != null) {
                this.shelfList.handlePointer(x, y);
            }
        } else {
            // a tap outside the open menu closes it
            if ((selected = (byte)this.menu.selectAt(x, y)) != -1) {
                handled = true;
            } else {
                this.menuOpen = false;
            }
        }

        return handled;
    }

    /**
     * Scrolling is dropped while the menu is open.
     */
    public final void onScroll(int scrollDelta) {
        if (!this.menuOpen) {
            switch (this.currentTab) {
                case 0:
                    this.categoryList.scrollBy(scrollDelta);
                    return;
                case 1:
                    this.searchList.scrollBy(scrollDelta);
                    return;
                case 2:
                    this.shelfList.scrollBy(scrollDelta);
            }
        }
    }

    /**
     * Commands are matched by label. 查看 (view) activates the selected category-list item, but a
     * check item only when it is unchecked, so this command checks items and never unchecks them.
     * 收藏 (favourite) sends requestFavorAdd only for a selected book item. The menu closes
     * afterwards for every command.
     */
    private void runMenuCommand(String command) {
        if (command.equals("查看")) {
            Widget selected;
            if ((selected = this.categoryList.getSelectedItem()) != null) {
                if (selected instanceof CheckItem) {
                    if (!((CheckItem)selected).isChecked()) {
                        this.onItemSelected(selected);
                    }
                } else {
                    this.onItemSelected(selected);
                }
            }
        } else if (command.equals("收藏")) {
            if (this.categoryList.getSelectedItem() != null && this.categoryList.getSelectedItem() instanceof ImageListItem) {
                NetworkRequester.requestFavorAdd(AppMain.listType, ((ImageListItem)this.categoryList.getSelectedItem()).getItem().itemId);
            }
        } else if (command.equals("搜索")) {
            this.selectTab(this.searchTab);
        } else if (command.equals("书架")) {
            this.shelfPending = true;
            NetworkRequester.requestComicAssort();
        }

        this.menuOpen = false;
    }

    /**
     * Moves the highlight to tab and dispatches its event with this screen. historyType is written
     * after the dispatch, so it takes whatever currentTab the dispatch leaves.
     */
    private void selectTab(TabButton tab) {
        if (this.activeTab != null) {
            this.activeTab.setSelected(false);
        }

        this.activeTab = tab;
        this.activeTab.setSelected(true);
        this.activeTab.dispatchEvent(this);
        ReadingHistory.getInstance().historyType = this.currentTab;
    }

    /**
     * Rebuilds the shelf list from AppMain.picBookList and then empties that vector, so a second
     * call without new data yields an empty shelf.
     */
    private void loadShelf() {
        // A new ScrollList is built each time, so earlier shelf items are discarded.
        this.shelfList = new ScrollList(0, ReaderUtils.topBarHeight + this.tabHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - this.tabHeight - ReaderUtils.bottomBarHeight, this);
        Vector categories;
        FavoriteItem[] items = new FavoriteItem[(categories = AppMain.picBookList).size()];

        for(int i = 0; i < items.length; ++i) {
            items[i] = new FavoriteItem((BookCategory)categories.elementAt(i));
            items[i].setOwner(this);
            this.shelfList.addItem(items[i]);
        }

        // The first item is selected only when the list is not empty.
        if (items.length > 0) {
            this.shelfList.selectIndex(0);
        }

        AppMain.picBookList.removeAllElements();
    }
}
