/*
 * Drives a three-tab browsing panel: a sectioned book shelf, a search form with hot searches, and
 * a category list, all built from AppMain's shared vectors. update runs each frame: it first polls
 * NetworkRequester, finishes actions left pending by earlier requests once viewState reaches 5,
 * and then routes keys to the options menu or the active tab. Widgets report selections back
 * through onItemSelected, which starts network requests and may set shelfPending or readPending
 * for update to complete later. currentTab (0 to 2) decides which list receives input and gets
 * painted, and while menuOpen is true the options menu takes that input instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NovelScreen
 implements Panel, ItemListener
{
    private String title;
    private ItemList bookShelf;
    private ScrollList categoryPanel;
    private ScrollList searchPanel;
    private TabButton homeTab;
    private TabButton searchTab;
    private TabButton categoryTab;
    private TabButton activeTab;
    /**
     * Parallel to shelfItems: index k is the header of section k, and shelfItems[k] holds its
     * rows.
     */
    private CheckItem[] shelfSections;
    private Widget[][] shelfItems;
    private SearchField searchBox;
    private CaptionItem searchHintLabel;
    private CaptionItem searchButton;
    private CaptionItem hotSearchLabel;
    private int tabWidth;
    private int tabHeight;
    private int currentTab;
    private OptionMenu optionsMenu;
    private boolean menuOpen;
    private boolean categoriesLoaded;
    private boolean shelfPending;
    private boolean readPending;
    /**
     * Static, so the last search text survives the screen being rebuilt and pre-fills the next
     * search box.
     */
    private static String lastSearchText = "";

    public NovelScreen(String s)
    {
        title = "\u6807\u9898";
        bookShelf = null;
        categoryPanel = null;
        searchPanel = null;
        homeTab = null;
        searchTab = null;
        categoryTab = null;
        activeTab = null;
        shelfSections = null;
        shelfItems = null;
        searchBox = null;
        searchHintLabel = null;
        searchButton = null;
        hotSearchLabel = null;
        tabWidth = 0;
        tabHeight = 0;
        currentTab = 0;
        menuOpen = false;
        categoriesLoaded = false;
        shelfPending = false;
        readPending = false;
        title = s;
    }

    public final void init()
    {
        // Three equal tabs across the screen: a width of 240 gives tabWidth 80 and tabs at x 0, 80
        // and 160 (tabWidth << 1).
        tabWidth = ReaderUtils.screenWidth / 3;
        tabHeight = ReaderUtils.uiFontHeight + 4;
        homeTab = new TabButton(0, ReaderUtils.topBarHeight, tabWidth, tabHeight, "\u9996\u9875");
        searchTab = new TabButton(tabWidth, ReaderUtils.topBarHeight, tabWidth, tabHeight, "\u641c\u7d22");
        categoryTab = new TabButton(tabWidth << 1, ReaderUtils.topBarHeight, tabWidth, tabHeight, "\u5206\u7c7b");
        homeTab.setOwner(this);
        searchTab.setOwner(this);
        categoryTab.setOwner(this);
        selectTab(homeTab);
        bookShelf = new ItemList(0, ReaderUtils.topBarHeight + tabHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - tabHeight - ReaderUtils.bottomBarHeight, this);
        java.util.Vector volumes = AppMain.indexPages;
        shelfSections = new CheckItem[volumes.size()];
        shelfItems = new Widget[volumes.size()][];
        for(int k = 0; k < shelfSections.length; k++)
        {
            BookVolume volume = (BookVolume)volumes.elementAt(k);
            shelfSections[k] = new CheckItem(volume);
            shelfSections[k].setOwner(this);
            TextItem moreItem;
            (moreItem = new TextItem("\u66f4\u591a")).setRightAligned((byte)1);
            // onItemSelected parses this hint as an integer after trimming, so the label must hold
            // a number or that call throws NumberFormatException.
            moreItem.setHint(volume.label);
            moreItem.setOwner(this);
            // Only the first section starts expanded.
            if(k == 0)
                shelfSections[k].setChecked(true);
            bookShelf.addItem(shelfSections[k]);
            // Each section gets one extra slot after its books for the trailing "more" item placed
            // below.
            shelfItems[k] = new Widget[volume.books.size() + 1];
            for(int l = 0; l < shelfItems[k].length - 1; l++)
            {
                shelfItems[k][l] = new ImageListItem((ParsedRecord)volume.books.elementAt(l));
                shelfItems[k][l].setOwner(this);
            }

            shelfItems[k][shelfItems[k].length - 1] = moreItem;
            shelfItems[k][shelfItems[k].length - 1].setOwner(this);
        }

        bookShelf.setItems(shelfItems);
        bookShelf.refresh();
        bookShelf.selectIndex(0);
        searchPanel = new ScrollList(0, ReaderUtils.topBarHeight + tabHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - tabHeight - ReaderUtils.bottomBarHeight, this);
        searchBox = new SearchField(lastSearchText);
        searchHintLabel = new CaptionItem("\u8bf7\u8f93\u5165\u4e66\u540d:");
        searchButton = new CaptionItem("\u5f00\u59cb\u641c\u7d22");
        hotSearchLabel = new CaptionItem("[\u70ed\u95e8\u641c\u7d22]");
        searchBox.setOwner(this);
        searchButton.setOwner(this);
        searchPanel.addItem(searchHintLabel);
        searchPanel.addItem(searchBox);
        searchPanel.addItem(searchButton);
        searchPanel.addItem(hotSearchLabel);
        // Each hot search becomes a LabelItem, and selecting one runs a search for its text.
        java.util.Vector hotSearches = AppMain.searchResults;
        LabelItem hotSearchItems[] = new LabelItem[hotSearches.size()];
        for(int i = 0; i < hotSearchItems.length; i++)
        {
            hotSearchItems[i] = new LabelItem((String)hotSearches.elementAt(i));
            hotSearchItems[i].setOwner(this);
            searchPanel.addItem(hotSearchItems[i]);
        }

        searchPanel.setSelected(searchBox);
        // loadCategories empties AppMain.picBookList after reading it, so this first build only
        // shows categories that were already fetched.
        loadCategories();
        java.util.Vector menuItems = new Vector();
        menuItems.addElement("\u67e5\u770b");
        menuItems.addElement("\u6536\u85cf");
        menuItems.addElement("\u641c\u7d22");
        // onMenuCommand matches these entries by their exact text, so any change to a string here
        // must be made there too.
        optionsMenu = new OptionMenu(AppMain.toStringArray(menuItems), ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
    }

    public final void update()
    {
        // The network reply is polled before any input, and while viewState is 1 the frame ends
        // here with no key handled.
        NetworkRequester.onReceive();
        if(NetworkRequester.viewState == 1)
            return;
        if(NetworkRequester.viewState == 5)
        {
            NetworkRequester.viewState = 0;
            // Categories requested from the category tab are rebuilt once when the reply arrives,
            // and categoriesLoaded stops later replies from rebuilding them again.
            if(currentTab == 2 && !categoriesLoaded)
            {
                loadCategories();
                categoriesLoaded = true;
            }
            if(shelfPending)
            {
                shelfPending = false;
                GameScreen.instance.bookshelf.setNeedsReload(true);
                GameScreen.instance.bookshelf.selectIndex(4);
                GameScreen.instance.changeState((byte)16);
            }
            if(readPending)
            {
                readPending = false;
                // readPending is set when a book item is selected, and this step opens the page of
                // AppMain.currentBook after the order reply.
                GameScreen.instance.videoListScreen.openPage(AppMain.currentBook, 0);
                GameScreen.instance.changeState((byte)28);
            }
        } else
        {
            // Any state other than 1 or 5, including 0, is reset here and both pending flags are
            // dropped.
            NetworkRequester.viewState = 0;
            if(shelfPending)
                shelfPending = false;
            if(readPending)
                readPending = false;
        }
        if(GameScreen.instance.isKeyPressed((byte)14))
        {
            if(menuOpen)
            {
                // With the menu open, the menu selection moves and the list behind it stays still.
                optionsMenu.setSelectedIndex(ReaderUtils.moveSelection(optionsMenu.getSelectedIndex(), optionsMenu.getItemCount()));
                return;
            }
            switch(currentTab)
            {
            case 0:
                bookShelf.selectPrevious();
                break;
            case 1:
                searchPanel.selectPrevious();
                break;
            case 2:
                categoryPanel.selectPrevious();
                break;
            default:
                bookShelf.selectPrevious();
                break;
            }
        } else
        if(GameScreen.instance.isKeyPressed((byte)15))
        {
            if(menuOpen)
            {
                optionsMenu.setSelectedIndex(ReaderUtils.moveSelection(optionsMenu.getSelectedIndex(), optionsMenu.getItemCount()));
                return;
            }
            switch(currentTab)
            {
            case 0:
                bookShelf.selectNext();
                break;
            case 1:
                searchPanel.selectNext();
                break;
            case 2:
                categoryPanel.selectNext();
                break;
            default:
                bookShelf.selectNext();
                break;
            }
        } else
        if(GameScreen.instance.isKeyPressed((byte)16) || GameScreen.instance.isKeyPressed((byte)4))
        {
            if(menuOpen)
                return;
            // The tab index wraps leftwards: 2 goes to 1, 1 goes to 0, and 0 goes to 2.
            if(currentTab - 1 < 0)
            {
                currentTab = 2;
            } else
            {
                currentTab = --currentTab % 3;
            }
            switch(currentTab)
            {
            case 0:
                selectTab(homeTab);
                break;

            case 1:
                selectTab(searchTab);
                break;

            case 2:
                selectTab(categoryTab);
                break;

            default:
                selectTab(homeTab);
                break;
            }
        } else
        if(GameScreen.instance.isKeyPressed((byte)17) || GameScreen.instance.isKeyPressed((byte)6))
        {
            if(menuOpen)
                return;
            // The tab index wraps rightwards modulo 3: 0 goes to 1, 1 goes to 2, and 2 goes to 0.
            currentTab = ++currentTab % 3;
            switch(currentTab)
            {
            case 0:
                selectTab(homeTab);
                break;

            case 1:
                selectTab(searchTab);
                break;

            case 2:
                selectTab(categoryTab);
                break;

            default:
                selectTab(homeTab);
                break;
            }
        } else
        if(GameScreen.instance.isKeyPressed((byte)18) || GameScreen.instance.isKeyPressed((byte)5))
        {
            if(menuOpen)
            {
                // onMenuCommand closes the menu itself, so a single press both runs the command
                // and dismisses the menu.
                onMenuCommand(optionsMenu.getSelectedItem());
                return;
            }
            switch(currentTab)
            {
            case 0:
                bookShelf.activateSelected();
                break;
            case 1:
                searchPanel.activateSelected();
                break;
            case 2:
                categoryPanel.activateSelected();
                break;
            }
        } else
        if(GameScreen.instance.isKeyPressed((byte)12))
        {
            // On the search and category tabs, key 12 acts like activate; only the shelf tab uses
            // it to open the menu and, on a second press, run the selected command.
            if(currentTab != 0)
            {
                switch(currentTab)
                {
                case 1:
                    searchPanel.activateSelected();
                    break;
                case 2:
                    categoryPanel.activateSelected();
                    break;
                }
                return;
            }
            if(menuOpen)
            {
                onMenuCommand(optionsMenu.getSelectedItem());
                menuOpen = false;
                return;
            }
            menuOpen = true;
        } else
        if(GameScreen.instance.isKeyPressed((byte)13))
        {
            if(menuOpen)
            {
                menuOpen = false;
                return;
            }
            // Clearing categoriesLoaded on leaving lets the category list be fetched again on a
            // later visit.
            categoriesLoaded = false;
            GameScreen.currentState = 2;
        }
    }

    public final void paint(Graphics g)
    {
        ReaderUtils.drawContentArea(g);
        switch(currentTab)
        {
        case 0:
            bookShelf.paint(g);
            break;
        case 1:
            searchPanel.paint(g);
            break;
        case 2:
            categoryPanel.paint(g);
            break;
        default:
            bookShelf.paint(g);
            break;
        }
        // The clip is reset to the whole screen so that the header, tabs and footer, which lie
        // outside the list area, are drawn fully whatever clip the list left behind.
        g.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        ReaderUtils.drawHeader(g, (Image)null, title);
        homeTab.paint(g);
        searchTab.paint(g);
        categoryTab.paint(g);
        g.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
        if(menuOpen)
        {
            optionsMenu.drawMenu(g);
            ReaderUtils.drawFooter(g, "\u9009\u62e9", "\u53d6\u6d88");
            return;
        }
        if(optionsMenu == null)
        {
            ReaderUtils.drawFooter(g, "\u9009\u62e9", "\u8fd4\u56de");
            return;
        }
        // Each tab shows its own left footer label, while the right label is the same on all
        // three.
        if(currentTab == 0)
            ReaderUtils.drawFooter(g, "\u9009\u9879", "\u8fd4\u56de");
        else
        if(currentTab == 1)
            ReaderUtils.drawFooter(g, "\u641c\u7d22", "\u8fd4\u56de");
        else
            ReaderUtils.drawFooter(g, "\u786e\u5b9a", "\u8fd4\u56de");
    }

    public final void onItemSelected(Widget widget)
    {
        if(widget.equals(homeTab))
        {
            currentTab = 0;
            return;
        }
        if(widget.equals(searchTab))
        {
            currentTab = 1;
            return;
        }
        // Only the category tab triggers a fetch, and only until a reply has been loaded. The list
        // itself is rebuilt in update when viewState reaches 5.
        if(widget.equals(categoryTab))
        {
            currentTab = 2;
            if(!categoriesLoaded)
                NetworkRequester.requestBookAssort();
            return;
        }
        if(widget instanceof CheckItem)
        {
            CheckItem checkitem;
            (checkitem = (CheckItem)widget).setChecked(!checkitem.isChecked());
            bookShelf.refresh();
            return;
        }
        if(widget instanceof ImageListItem)
        {
            ImageListItem imagelistitem1;
            ParsedRecord parsedrecord = (imagelistitem1 = (ImageListItem)widget).getItem();
            // Records what is being opened before the order request, and readPending lets update
            // open the page once the reply arrives.
            ReadingHistory.getInstance().historyType = 0;
            ReadingHistory.getInstance().recordId = parsedrecord.itemId;
            ReadingHistory.getInstance().url = parsedrecord.text;
            NetworkRequester.requestBookOrder(AppMain.listType, parsedrecord.itemId);
            readPending = true;
            return;
        }
        if(widget instanceof FavoriteItem)
        {
            ReadingHistory.getInstance().historyType = 2;
            NetworkRequester.requestProductList(AppMain.listType, ((FavoriteItem)widget).getCategory().id, 1);
            return;
        }
        if(widget instanceof LabelItem)
        {
            ReadingHistory.getInstance().historyType = 1;
            NetworkRequester.requestSearch(((LabelItem)widget).getText(), 1, 1);
            return;
        }
        if(widget instanceof TextItem)
        {
            // This is the trailing "more" item of a shelf section; its hint is the section label
            // set in init.
            NetworkRequester.requestItemPage(3, Integer.parseInt(((TextItem)widget).getHint().trim()), 1);
            return;
        }
        if(widget instanceof CaptionItem)
        {
            // The hint and hot-search labels are also CaptionItems, but only the search button
            // with a non-blank box starts a search. The trimmed text is kept in lastSearchText.
            if(((CaptionItem)widget).getText().equals("\u5f00\u59cb\u641c\u7d22") && searchBox.getText() != null && !searchBox.getText().trim().equals(""))
            {
                ReadingHistory.getInstance().historyType = 1;
                ReadingHistory.getInstance().currentIndex = 1;
                NetworkRequester.requestSearch(searchBox.getText().trim(), 1, 1);
                lastSearchText = searchBox.getText().trim();
            }
        } else
        if(widget instanceof SearchField)
        {
            // The field is passed to the input dialog as the target that receives the typed text.
            new InputDialog("\u641c\u7d22", "", 101, 0, (SearchField)widget);
            return;
        }
    }

    /**
     * Returns true only when the menu is open and the tap lands on a menu entry, and a tap
     * anywhere else closes the menu. Tab hits are checked before list hits, and the list is
     * hit-tested only for the current tab.
     */
    public final boolean onPointerPressed(int i, int j)
    {
        boolean handled = false;
        if(!menuOpen)
        {
            if(homeTab.hitTest(i, j) != null)
                selectTab(homeTab);
            else
            if(searchTab.hitTest(i, j) != null)
                selectTab(searchTab);
            else
            if(categoryTab.hitTest(i, j) != null)
                selectTab(categoryTab);
            else
            if(currentTab == 0 && bookShelf.hitTest(i, j) != null)
                bookShelf.handlePointer(i, j);
            else
            if(currentTab == 1 && searchPanel.hitTest(i, j) != null)
                searchPanel.handlePointer(i, j);
            else
            if(currentTab == 2 && categoryPanel.hitTest(i, j) != null)
                categoryPanel.handlePointer(i, j);
        } else
        {
            if((byte)optionsMenu.selectAt(i, j) != -1)
            {
                handled = true;
            } else
                menuOpen = false;
        }
        return handled;
    }

    /**
     * Scrolls the active tab's list by i, and does nothing while the menu is open.
     */
    public final void onKeyAction(int i)
    {
        if(!menuOpen)
        {
            switch(currentTab)
            {
            case 0:
                bookShelf.scrollBy(i);
                break;
            case 1:
                searchPanel.scrollBy(i);
                break;
            case 2:
                categoryPanel.scrollBy(i);
                break;
            default:
                break;

            }
            return;
        }
        return;
    }

    private void onMenuCommand(String s)
    {
        if(s.equals("\u67e5\u770b"))
        {
            Widget widget;
            // On a section header, "view" only expands a collapsed section and never collapses an
            // open one; any other item is activated as if selected.
            if((widget = bookShelf.getSelectedItem()) != null)
                if(widget instanceof CheckItem)
                {
                    if(!((CheckItem)widget).isChecked())
                        onItemSelected(widget);
                } else
                {
                    onItemSelected(widget);
                }
        } else
        if(s.equals("\u6536\u85cf"))
        {
            // Adding a favourite works only when a book row is selected, not a header or a "more"
            // item.
            if(bookShelf.getSelectedItem() != null && bookShelf.getSelectedItem() instanceof ImageListItem)
                NetworkRequester.requestFavorAdd(AppMain.listType, ((ImageListItem)bookShelf.getSelectedItem()).getItem().itemId);
        } else
        if(s.equals("\u641c\u7d22"))
            selectTab(searchTab);
        else
        if(s.equals("\u4e66\u67b6"))
        {
            shelfPending = true;
            NetworkRequester.requestComicAssort();
        }
        // The menu is closed after every command, including text that matches no entry.
        menuOpen = false;
    }

    /**
     * Moves the highlight from the previous tab to the given one, then dispatches the tab's event
     * to this screen. currentTab is copied into ReadingHistory.historyType after the dispatch, so
     * the value it holds at that point is the one recorded.
     */
    private void selectTab(TabButton tabbutton)
    {
        if(activeTab != null)
            activeTab.setSelected(false);
        activeTab = tabbutton;
        activeTab.setSelected(true);
        activeTab.dispatchEvent(this);
        ReadingHistory.getInstance().historyType = currentTab;
    }

    private void loadCategories()
    {
        // Each call replaces the category list with a new one, and the old list's items and
        // selection are discarded.
        categoryPanel = new ScrollList(0, ReaderUtils.topBarHeight + tabHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - tabHeight - ReaderUtils.bottomBarHeight, this);
        java.util.Vector vector = AppMain.picBookList;
        FavoriteItem afavoriteitem[] = new FavoriteItem[vector.size()];
        for(int i = 0; i < afavoriteitem.length; i++)
        {
            afavoriteitem[i] = new FavoriteItem((BookCategory)vector.elementAt(i));
            afavoriteitem[i].setOwner(this);
            categoryPanel.addItem(afavoriteitem[i]);
        }

        // The first entry is selected only when the list has any, so an empty list is left without
        // a selection.
        if(afavoriteitem.length > 0)
            categoryPanel.selectIndex(0);
        // The shared vector is emptied after use, so a later call builds an empty list unless a
        // new reply refills it.
        AppMain.picBookList.removeAllElements();
    }
}
