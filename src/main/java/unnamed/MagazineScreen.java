/*
 * Runs a three-tab reading screen: a home tab with category rows and their books, a search tab
 * with a keyword field, a search button and hot-search labels, and a third tab listing favorites
 * built from AppMain.picBookList. initUi builds every panel and must run before update, paint or
 * pointer calls, since the panels start out null. update is polled each frame: it pumps
 * NetworkRequester.onReceive, and when viewState reaches 5 it performs the navigation flagged by a
 * pending field that onItemSelected or handleCommand set when it sent a request. Widgets get this
 * screen as owner, and activations come back to onItemSelected, which sends requests and flags
 * what to open.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MagazineScreen implements Panel, ItemListener {
	private String title = "标题";

	private ItemList categoryPanel = null;
	private ScrollList favoritesPanel = null;
	private ScrollList searchPanel = null;

	private TabButton homeTab = null;
	private TabButton searchTab = null;
	private TabButton categoryTab = null;
	private TabButton activeTab = null;

	private CheckItem[] categoryItems = null;
	private Widget[][] bookItems = null;

	private SearchField searchInput = null;
	private CaptionItem searchHintLabel = null;
	private CaptionItem searchButton = null;
	private CaptionItem hotSearchLabel = null;

	private int tabWidth = 0;
	private int tabHeight = 0;
	/**
	 * 0 shows categoryPanel, 1 searchPanel, 2 favoritesPanel; index 2 is the one reached through
	 * categoryTab.
	 */
	private int tabIndex = 0;

	private OptionMenu commandBar;
	private boolean inCommandMode = false;
	private boolean favoritesLoaded = false;
	/**
	 * Each pending flag is set when a request goes out and is consumed in update once
	 * NetworkRequester.viewState becomes 5.
	 */
	private boolean pendingFavoriteOpen = false;
	private boolean pendingShelfOpen = false;
	private boolean pendingLogOpen = false;
	private boolean pendingSearchOpen = false;
	private boolean pendingChapterOpen = false;
	private boolean exitRequested = false;

	/**
	 * Static, so the last keyword outlives this instance; initUi seeds the new SearchField with
	 * it.
	 */
	private static String searchKeyword = "";

	public MagazineScreen(String title) {
		this.title = title;
		// 构造器接收标题文本
	}

	public final void initUi() {
		// 三个标签页：首页、搜索、分类
		this.tabWidth = ReaderUtils.screenWidth / 3;
		this.tabHeight = ReaderUtils.uiFontHeight + 4;
		this.homeTab = new TabButton(0, ReaderUtils.topBarHeight, this.tabWidth, this.tabHeight, "首页");
		this.searchTab = new TabButton(this.tabWidth, ReaderUtils.topBarHeight, this.tabWidth, this.tabHeight, "搜索");
		this.categoryTab = new TabButton(this.tabWidth << 1, ReaderUtils.topBarHeight, this.tabWidth, this.tabHeight, "分类");
		this.homeTab.setOwner(this);
		this.searchTab.setOwner(this);
		this.categoryTab.setOwner(this);
		this.setActiveTab(this.homeTab);


		// Each panel fills the band between the top bar plus tab row and the bottom bar.
		this.categoryPanel = new ItemList(
				0,
				ReaderUtils.topBarHeight + this.tabHeight,
				ReaderUtils.screenWidth,
				ReaderUtils.screenHeight - ReaderUtils.topBarHeight - this.tabHeight - ReaderUtils.bottomBarHeight,
				this
		);

		Vector categories = AppMain.indexPages;
		this.categoryItems = new CheckItem[categories.size()];
		// A jagged array: each category row holds its books followed by one trailing "more" item.
		this.bookItems = new Widget[categories.size()][];

		for (int i = 0; i < this.categoryItems.length; i++) {
			Category category = (Category) categories.elementAt(i);

			this.categoryItems[i] = new CheckItem(category);
			this.categoryItems[i].setOwner(this);

			TextItem moreItem = new TextItem("更多");
			moreItem.setSubtext(category.name);
			moreItem.setRightAligned((byte) 1);
			// The category id travels as the hint and is later parsed with Integer.parseInt, so it
			// must be numeric text.
			moreItem.setHint(category.id);
			moreItem.setOwner(this);

			if (i == 0) {
				this.categoryItems[i].setChecked(true);
			}

			this.categoryPanel.addItem(this.categoryItems[i]);

			// The +1 reserves the "more" slot; a category with no books still gets a one-element
			// row.
			this.bookItems[i] = new Widget[category.books.size() + 1];

			for (int j = 0; j < this.bookItems[i].length - 1; j++) {
				this.bookItems[i][j] = new ImageListItem((ParsedRecord) category.books.elementAt(j));
				this.bookItems[i][j].setOwner(this);
			}

			this.bookItems[i][this.bookItems[i].length - 1] = moreItem;
			this.bookItems[i][this.bookItems[i].length - 1].setOwner(this);
		}

		this.categoryPanel.setItems(this.bookItems);
		this.categoryPanel.refresh();
		this.categoryPanel.selectIndex(0);

		this.searchPanel = new ScrollList(
				0,
				ReaderUtils.topBarHeight + this.tabHeight,
				ReaderUtils.screenWidth,
				ReaderUtils.screenHeight - ReaderUtils.topBarHeight - this.tabHeight - ReaderUtils.bottomBarHeight,
				this
		);

		this.searchInput = new SearchField(searchKeyword);
		this.searchHintLabel = new CaptionItem("请输入书名:");
		this.searchButton = new CaptionItem("开始搜索");
		this.hotSearchLabel = new CaptionItem("[热门搜索]");
		// Of the four captions and field, only the input and the button get this screen as owner.
		this.searchInput.setOwner(this);
		this.searchButton.setOwner(this);

		this.searchPanel.addItem(this.searchHintLabel);
		this.searchPanel.addItem(this.searchInput);
		this.searchPanel.addItem(this.searchButton);
		this.searchPanel.addItem(this.hotSearchLabel);

		Vector searchWords = AppMain.searchResults;
		LabelItem[] labels = new LabelItem[searchWords.size()];

		for (int i = 0; i < labels.length; i++) {
			labels[i] = new LabelItem((String) searchWords.elementAt(i));
			labels[i].setOwner(this);
			this.searchPanel.addItem(labels[i]);
		}

		// Focus starts on the keyword field.
		this.searchPanel.setSelected(this.searchInput);
		// Built here so favoritesPanel is non-null before any frame can show tab 2.
		loadFavorites();

		Vector menuItems = new Vector();
		menuItems.addElement("查看");
		menuItems.addElement("收藏");
		menuItems.addElement("搜索");

		this.commandBar = new OptionMenu(
				AppMain.toStringArray(menuItems),
				ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight
		);
	}

	public final void update() {
		// Network results are pumped first so viewState reflects this frame's data before any
		// decision.
		NetworkRequester.onReceive();

		// While viewState is 1 the frame stops here, so keys are ignored and pending flags are
		// kept.
		if (NetworkRequester.viewState == 1) {
			return;
		}

		// viewState is reset to 0 before acting, so each state-5 result triggers its navigation
		// once.
		if (NetworkRequester.viewState == 5) {
			// 状态5：执行待处理的页面跳转
			NetworkRequester.viewState = 0;

			// The favorites panel is rebuilt once per visit; favoritesLoaded is cleared again when
			// key 13 leaves the screen.
			if (tabIndex == 2 && !favoritesLoaded) {
				loadFavorites();
				favoritesLoaded = true;
			}

			if (pendingShelfOpen) {
				pendingShelfOpen = false;
				GameScreen.instance.bookshelf.setNeedsReload(true);
				GameScreen.instance.bookshelf.selectIndex(1);
				GameScreen.instance.changeState((byte) 16);
			}

			if (pendingLogOpen) {
				pendingLogOpen = false;
				GameScreen.instance.changeState((byte) 20);
			}

			if (pendingSearchOpen) {
				pendingSearchOpen = false;
				GameScreen.instance.changeState((byte) 23);
			}

			if (pendingFavoriteOpen) {
				pendingFavoriteOpen = false;
				GameScreen.instance.changeState((byte) 24);
			}

			if (pendingChapterOpen) {
				pendingChapterOpen = false;
				GameScreen.instance.articleListScreen.setBook(ContentHolder.currentBook, 0);
				GameScreen.instance.changeState((byte) 21);
			}
		} else {
			// 其他状态：清除待处理的页面跳转
			NetworkRequester.viewState = 0;

			if (pendingShelfOpen) {
				pendingShelfOpen = false;
			}

			if (pendingLogOpen) {
				pendingLogOpen = false;
			}

			if (pendingSearchOpen) {
				pendingSearchOpen = false;
			}

			if (pendingFavoriteOpen) {
				pendingFavoriteOpen = false;
			}

			if (pendingChapterOpen) {
				pendingChapterOpen = false;
			}
		}

		if (GameScreen.instance.isKeyPressed((byte) 14)
				|| GameScreen.instance.isKeyPressed((byte) 2)) {
			if (inCommandMode) {
				this.commandBar.setSelectedIndex(ReaderUtils.moveSelection(this.commandBar.getSelectedIndex(), this.commandBar.getItemCount()));
			} else {
				switch (this.tabIndex) {
				case 0:
					this.categoryPanel.selectPrevious();
					break;
				case 1:
					this.searchPanel.selectPrevious();
					break;
				case 2:
					this.favoritesPanel.selectPrevious();
					break;
				default:
					this.categoryPanel.selectPrevious();
				}
			}
		} else if (GameScreen.instance.isKeyPressed((byte) 15)
				|| GameScreen.instance.isKeyPressed((byte) 8)) {
			if (inCommandMode) {
				this.commandBar.setSelectedIndex(ReaderUtils.moveSelection(this.commandBar.getSelectedIndex(), this.commandBar.getItemCount()));
			} else {
				switch (this.tabIndex) {
				case 0:
					this.categoryPanel.selectNext();
					break;
				case 1:
					this.searchPanel.selectNext();
					break;
				case 2:
					this.favoritesPanel.selectNext();
					break;
				default:
					this.categoryPanel.selectNext();
				}
			}
		} else if (GameScreen.instance.isKeyPressed((byte) 16)
				|| GameScreen.instance.isKeyPressed((byte) 4)) {
			if (!inCommandMode) {
				// Wraps left: 0 goes to 2, 2 to 1, 1 to 0; the modulo never changes a value in
				// this branch.
				if (this.tabIndex - 1 < 0) {
					this.tabIndex = 2;
				} else {
					this.tabIndex--;
					this.tabIndex %= 3;
				}

				// setActiveTab is called after tabIndex changes, so ReadingHistory records the new
				// index.
				switch (this.tabIndex) {
				case 0:
					this.setActiveTab(this.homeTab);
					break;
				case 1:
					this.setActiveTab(this.searchTab);
					break;
				case 2:
					this.setActiveTab(this.categoryTab);
					break;
				default:
					this.setActiveTab(this.homeTab);
				}
			}
		} else if (GameScreen.instance.isKeyPressed((byte) 17)
				|| GameScreen.instance.isKeyPressed((byte) 6)) {
			if (!inCommandMode) {
				this.tabIndex++;
				// Wraps right: 2 + 1 = 3, and 3 % 3 = 0 returns to the home tab.
				this.tabIndex %= 3;

				switch (this.tabIndex) {
				case 0:
					this.setActiveTab(this.homeTab);
					break;
				case 1:
					this.setActiveTab(this.searchTab);
					break;
				case 2:
					this.setActiveTab(this.categoryTab);
					break;
				default:
					this.setActiveTab(this.homeTab);
				}
			}
		} else if (GameScreen.instance.isKeyPressed((byte) 18)
				|| GameScreen.instance.isKeyPressed((byte) 5)) {
			if (inCommandMode) {
				handleCommand(this.commandBar.getSelectedItem());
			} else {
				switch (this.tabIndex) {
				case 0:
					this.categoryPanel.activateSelected();
					break;
				case 1:
					this.searchPanel.activateSelected();
					break;
				case 2:
					// Without a default, an out-of-range tabIndex activates nothing.
					this.favoritesPanel.activateSelected();
				}
			}
		} else if (GameScreen.instance.isKeyPressed((byte) 12)) {
			// 按键12：首页时切换命令栏，其他页面执行选中项
			if (this.tabIndex != 0) {
				switch (this.tabIndex) {
				case 1:
					this.searchPanel.activateSelected();
					break;
				case 2:
					this.favoritesPanel.activateSelected();
				}
			} else {
				// On the home tab the first key 12 press opens the command bar and the second runs
				// its selected command and closes it.
				if (inCommandMode) {
					handleCommand(this.commandBar.getSelectedItem());
					inCommandMode = false;
				} else {
					inCommandMode = true;
				}
			}
		} else if (GameScreen.instance.isKeyPressed((byte) 13)) {
			if (inCommandMode) {
				inCommandMode = false;
			} else {
				// Leaving resets favoritesLoaded so favorites are fetched again on the next visit.
				this.favoritesLoaded = false;
				GameScreen.currentState = 2;
			}
		}
	}

	public final void paint(Graphics graphics) {
		// The content area is drawn first so the panel, header and tabs paint over it in that
		// order.
		ReaderUtils.drawContentArea(graphics);

		switch (this.tabIndex) {
		case 0:
			this.categoryPanel.paint(graphics);
			break;
		case 1:
			this.searchPanel.paint(graphics);
			break;
		case 2:
			this.favoritesPanel.paint(graphics);
			break;
		default:
			this.categoryPanel.paint(graphics);
		}

		// The clip is reset because a panel may narrow it to its own bounds before the header and
		// tabs are drawn.
		graphics.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
		ReaderUtils.drawHeader(graphics, (Image) null, this.title);

		this.homeTab.paint(graphics);
		this.searchTab.paint(graphics);
		this.categoryTab.paint(graphics);

		graphics.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);

		// Footer labels follow the mode: the command bar gets choose/cancel, otherwise the left
		// label names the current tab's action.
		if (inCommandMode) {
			this.commandBar.drawMenu(graphics);
			ReaderUtils.drawFooter(graphics, "选择", "取消");
		} else if (this.commandBar == null) {
			ReaderUtils.drawFooter(graphics, "选择", "返回");
		} else if (this.tabIndex == 0) {
			ReaderUtils.drawFooter(graphics, "选项", "返回");
		} else if (this.tabIndex == 1) {
			ReaderUtils.drawFooter(graphics, "搜索", "返回");
		} else {
			ReaderUtils.drawFooter(graphics, "确定", "返回");
		}
	}

	public final void onItemSelected(Widget item) {
		// Tabs are matched by equals, and other widgets by type; if one widget type derives from
		// another, the first matching branch wins.
		if (item.equals(this.homeTab)) {
			this.tabIndex = 0;
		} else if (item.equals(this.searchTab)) {
			this.tabIndex = 1;
		} else if (item.equals(this.categoryTab)) {
			this.tabIndex = 2;
			if (!favoritesLoaded) {
				// Only a request is sent here; update rebuilds the favorites panel when the reply
				// brings viewState 5.
				NetworkRequester.requestPageInfo(1);
			}
		} else if (item instanceof CheckItem) {
			CheckItem checkItem = (CheckItem) item;
			// The toggled check state needs refresh so the panel lays out again.
			checkItem.setChecked(!checkItem.isChecked());
			this.categoryPanel.refresh();
		} else if (item instanceof ImageListItem) {
			ParsedRecord record = ((ImageListItem) item).getItem();
			// A fresh BookItem carries the id and value that update later hands to
			// articleListScreen when pendingChapterOpen is consumed.
			ContentHolder.currentBook = new BookItem();
			ContentHolder.currentBook.itemId = record.itemId;
			ContentHolder.currentBook.value = record.value;
			NetworkRequester.requestBookOrder(AppMain.listType, record.value);
			this.pendingChapterOpen = true;
		} else if (item instanceof FavoriteItem) {
			// listSource marks where the next list came from: 2 favorites, 1 search, 0 journal
			// pages.
			ContentHolder.listSource = 2;
			NetworkRequester.requestZineList(((FavoriteItem) item).getBook().itemId, 1);
			Config.selectedId = ((FavoriteItem) item).getBook().itemId;
			this.pendingFavoriteOpen = true;
		} else if (item instanceof LabelItem) {
			ContentHolder.listSource = 1;
			NetworkRequester.requestKeyedList(0, ((LabelItem) item).getText(), 1);
			this.pendingSearchOpen = true;
		} else if (item instanceof TextItem) {
			ContentHolder.listSource = 0;
			this.pendingLogOpen = true;
			ContentHolder.setPageNumber(1);
			// The hint is trimmed before parsing; a non-numeric hint throws NumberFormatException.
			NetworkRequester.requestJournalPage(Integer.parseInt(((TextItem) item).getHint().trim()), 1);
			GameScreen.instance.favoriteScreen.setTitle(new StringBuffer("杂志－").append(((TextItem) item).getSubtext()).toString());
		} else if (item instanceof CaptionItem) {
			// Only the "开始搜索" caption with a non-blank field starts a search; a blank or null
			// field does nothing.
			if (((CaptionItem) item).getText().equals("开始搜索")
					&& this.searchInput.getText() != null
					&& !this.searchInput.getText().trim().equals("")) {
				ContentHolder.listSource = 1;
				NetworkRequester.requestKeyedList(0, this.searchInput.getText().trim(), 1);
				// The trimmed keyword is kept in the static field so a rebuilt screen shows it
				// again.
				searchKeyword = this.searchInput.getText().trim();
				this.pendingSearchOpen = true;
			}
		} else if (item instanceof SearchField) {
			new InputDialog("搜索", "", 101, 0, (SearchField) item);
		}
	}

	public final boolean onPointerPressed(int x, int y) {
		// Returns true only when the command bar takes the tap; taps handled by tabs or panels
		// still return false.
		boolean consumed = false;

		if (!this.inCommandMode) {
			if (this.homeTab.hitTest(x, y) != null) {
				this.setActiveTab(this.homeTab);
			} else if (this.searchTab.hitTest(x, y) != null) {
				this.setActiveTab(this.searchTab);
			} else if (this.categoryTab.hitTest(x, y) != null) {
				this.setActiveTab(this.categoryTab);
			} else if (this.tabIndex == 0 && this.categoryPanel.hitTest(x, y) != null) {
				this.categoryPanel.handlePointer(x, y);
			} else if (this.tabIndex == 1 && this.searchPanel.hitTest(x, y) != null) {
				this.searchPanel.handlePointer(x, y);
			} else if (this.tabIndex == 2 && this.favoritesPanel.hitTest(x, y) != null) {
				this.favoritesPanel.handlePointer(x, y);
			}
		} else {
			byte selectedIndex;
			if ((selectedIndex = (byte) this.commandBar.selectAt(x, y)) != -1) {
				consumed = true;
			} else {
				// A tap outside the open command bar closes it.
				this.inCommandMode = false;
			}
		}

		return consumed;
	}

	public final void scrollBy(int direction) {
		// Scrolling is ignored while the command bar is open.
		if (!this.inCommandMode) {
			switch (this.tabIndex) {
			case 0:
				this.categoryPanel.scrollBy(direction);
				break;
			case 1:
				this.searchPanel.scrollBy(direction);
				break;
			case 2:
				this.favoritesPanel.scrollBy(direction);
			}
		}
	}

	private void handleCommand(String command) {
		// Works on categoryPanel's selection whatever tab is shown; a CheckItem is activated only
		// when unchecked, so "查看" can check a category but never uncheck it.
		if (command.equals("查看")) {
			Widget selectedItem;
			if ((selectedItem = this.categoryPanel.getSelectedItem()) != null) {
				if (selectedItem instanceof CheckItem) {
					if (!((CheckItem) selectedItem).isChecked()) {
						this.onItemSelected(selectedItem);
					}
				} else {
					this.onItemSelected(selectedItem);
				}
			}
		} else if (command.equals("收藏")) {
			// Saves the selected book only when the selection is an ImageListItem; other
			// selections are ignored.
			if (this.categoryPanel.getSelectedItem() != null && this.categoryPanel.getSelectedItem() instanceof ImageListItem) {
				NetworkRequester.requestZineFavor(((ImageListItem) this.categoryPanel.getSelectedItem()).getItem().itemId,
						((ImageListItem) this.categoryPanel.getSelectedItem()).getItem().value);
			}
		} else if (command.equals("搜索")) {
			// searchOrigin is set before switching so the search tab knows it was opened from the
			// menu.
			ContentHolder.searchOrigin = 1;
			this.setActiveTab(this.searchTab);
		} else if (command.equals("书架")) {
			this.pendingShelfOpen = true;
			NetworkRequester.requestComicAssort();
		}

		// Command mode ends after any command, including an unrecognised one.
		this.inCommandMode = false;
	}

	private void setActiveTab(TabButton tab) {
		// The previous tab is deselected first so only one tab shows as selected.
		if (this.activeTab != null) {
			this.activeTab.setSelected(false);
		}

		this.activeTab = tab;
		this.activeTab.setSelected(true);
		this.activeTab.dispatchEvent(this);
		// Written after dispatchEvent, so historyType takes whatever tabIndex holds once the event
		// has been delivered.
		ReadingHistory.getInstance().historyType = this.tabIndex;
	}

	private void loadFavorites() {
		// Each call replaces the previous favorites panel with a new one.
		this.favoritesPanel = new ScrollList(
				0,
				ReaderUtils.topBarHeight + this.tabHeight,
				ReaderUtils.screenWidth,
				ReaderUtils.screenHeight - ReaderUtils.topBarHeight - this.tabHeight - ReaderUtils.bottomBarHeight,
				this
		);

		Vector favorites = AppMain.picBookList;
		FavoriteItem[] items = new FavoriteItem[favorites.size()];

		for (int i = 0; i < items.length; i++) {
			items[i] = new FavoriteItem((BookItem) favorites.elementAt(i));
			items[i].setOwner(this);
			this.favoritesPanel.addItem(items[i]);
		}

		// An empty list leaves the panel with no selection.
		if (items.length > 0) {
			this.favoritesPanel.selectIndex(0);
		}

		// The shared vector is emptied after copying, so a second call with no new data yields an
		// empty panel.
		AppMain.picBookList.removeAllElements();
	}
}
