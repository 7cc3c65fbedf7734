/*
 * Drives one list screen that shows the loaded chapter list if there is one, else the book list,
 * else the picture-book list, all held in shared AppMain vectors. init builds the ListView and an
 * options menu from the ReadingHistory paging state. handleInput, handlePointer and paint are then
 * called with the screen, and input either moves the list, opens the menu or runs a menu command.
 * Commands and selections end in ReadingHistory page loads or NetworkRequester requests, and
 * backing out clears the shown vector and switches GameScreen.currentState. The static instance
 * and selectedIndex outlive a single init, so the book row can be reselected after chapters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class BookListScreen implements Panel {
	
	/**
	 * Replaced by a new ListView on every init, and null before the first one.
	 */
	public ListView list;
	
	/**
	 * Null when init found no menu entries, or on the picture-book list; paint and key 12 then
	 * offer direct selection instead of the menu.
	 */
	private OptionMenu menu;
	/**
	 * True while the menu overlay takes keys and pointer taps; init and every command or cancel
	 * reset it.
	 */
	private boolean menuOpen = false;
	
	private static int savedIndex = 0;
	/**
	 * Row of the last book chosen or acted on; static so the book list can restore it after
	 * returning from a chapter list.
	 */
	private static int selectedIndex = 0;
	
	/**
	 * Text of the form current/total for the bottom bar, empty for the picture-book list.
	 */
	private String pageInfo = "";
	private ReadingHistory bookState;
	public static BookListScreen instance = null;
	private static byte state = 0;
	private byte pendingAction = 0;
	
	/**
	 * Set from outside through setDetailMode. When true, paging commands fetch news lists of kind
	 * listKind instead of using ReadingHistory paging, and the book menu offers removal from
	 * favorites. Cleared on every back action.
	 */
	private boolean detailMode = false;
	
	/**
	 * Kind passed to NetworkRequester.requestNewsList while in detail mode.
	 */
	private int listKind = 0;
	
	public boolean needsRedraw = false;
	
	
	/**
	 * Registers itself as the static instance, so the most recently constructed screen is the one
	 * other code reaches.
	 */
	public BookListScreen() {
		instance = this;
	}
	
	/**
	 * Rebuilds list and menu from whichever shared vector is non-empty, checking chapters first,
	 * then books, then picture books. Run it only after the vectors and ReadingHistory paging
	 * fields are loaded, because menu entries and pageInfo are derived from them at this moment.
	 */
	public final void init() {
		list = null;
		menu = null;
		bookState = ReadingHistory.getInstance();
		
		if (AppMain.chapterList.size() > 0) {
			list = new ListView(AppMain.chapterList, 0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth, 
					ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
			Vector vector = new Vector();
			// Chapter entries appear only when paging allows them: previous and first need earlier
			// pages, next and last need more pages, and jump needs more than one page in total.
			if (bookState.hasEarlierPages()) {
				vector.addElement("上一页");
			}
			if (bookState.hasMorePages()) {
				vector.addElement("下一页");
			}
			if (bookState.totalPages > 1) {
				vector.addElement("跳转");
			}
			if (bookState.hasEarlierPages()) {
				vector.addElement("首页");
			}
			if (bookState.hasMorePages()) {
				vector.addElement("最后一页");
			}
			
			if (vector.size() > 0) {
				menu = new OptionMenu(AppMain.toStringArray(vector), 
						ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
			}
			
			// For example, page 2 of 5 gives "2/5".
			pageInfo = new StringBuffer().append(bookState.pageNumber).append("/").append(bookState.totalPages).toString();
		} else {
			if (AppMain.bookList.size() > 0) {
				list = new ListView(AppMain.bookList, 0, ReaderUtils.topBarHeight, 
						ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
				Vector vector = new Vector();
				
				if (bookState.hasPrevItem()) {
					vector.addElement("上一页");
				}
				if (bookState.hasNextItem()) {
					vector.addElement("下一页");
				}
				
				// The book list pages by currentIndex and pageCountHint instead of pageNumber and
				// totalPages. The favorite entry and the detail entry are always added, so this
				// menu is never empty.
				if (bookState.pageCountHint > 1) {
					vector.addElement("跳转");
				}
				
				// In detail mode or on channel 5 the entry offers removal from favorites instead
				// of adding.
				if (detailMode || Channels.current == 5) {
					vector.addElement("撤销收藏");
				} else {
					vector.addElement("添加收藏");
				}
				
				vector.addElement("查看详细");
				
				if (vector.size() > 0) {
					menu = new OptionMenu(AppMain.toStringArray(vector), 
							ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
				}
				
				pageInfo = new StringBuffer().append(bookState.currentIndex).append("/").append(bookState.pageCountHint).toString();
			} else {
				list = new ListView(AppMain.picBookList, 0, ReaderUtils.topBarHeight, 
						ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
				pageInfo = "";
			}
		}
		
		menuOpen = false;
		
		new StringBuffer("BookList::Init(): ").append(bookState.pageOffset).append(",").append(bookState.subType).toString();
		// subType replaces pageOffset before pageOffset picks the highlighted row.
		bookState.pageOffset = bookState.subType;
		
		if (list != null) {
			int offset = bookState.pageOffset;
			ReadingHistory.getInstance();
			// Each page holds ten rows, so offset 23 selects row 3.
			int row = offset%10;
			list.setSelectedIndex(row);
		}
	}
	
	/**
	 * Leaves the chapter view for a book-list state chosen by AppMain.listType (1, 2 or 3; any
	 * other value keeps the current state), resets the chapter page to 1 and drops the menu.
	 */
	private void closeMenu() {
		ReadingHistory.getInstance();
		if (AppMain.listType == 1) {
			GameScreen.currentState = 27;
		} else if (AppMain.listType == 2) {
			GameScreen.currentState = 29;
		} else if (AppMain.listType == 3) {
			GameScreen.currentState = 28;
		}
		ReadingHistory.getInstance().pageNumber = 1;
		menu = null;
	}
	
	/**
	 * Polls the network first so replies are taken in before keys are read, then handles at most
	 * one key action per call and returns after it.
	 */
	public final void handleInput() {
		NetworkRequester.onReceive();
		
		// While action 5 is pending, viewState 5 switches to state 16, and any other value above 1
		// just ends the wait.
		if (pendingAction > 0 && pendingAction == 5) {
			if (NetworkRequester.viewState == 5) {
				pendingAction = 0;
				GameScreen.instance.changeState((byte) 16);
			} else if (NetworkRequester.viewState > 1) {
				pendingAction = 0;
			}
		}
		
		// With the menu open, up and down keys cycle its selection, key 13 closes it, and the
		// confirm keys run the selected entry and then close it.
		if (menuOpen) {
			if (GameScreen.instance.isKeyPressed((byte) 14)
					|| GameScreen.instance.isKeyPressed((byte) 15)
					|| GameScreen.instance.isKeyPressed((byte) 2)
					|| GameScreen.instance.isKeyPressed((byte) 8)) {
				menu.setSelectedIndex(ReaderUtils.moveSelection(menu.getSelectedIndex(), menu.getItemCount()));
				return;
			}
			
			if (GameScreen.instance.isKeyPressed((byte) 13)) {
				menuOpen = false;
				return;
			}
			
			if (GameScreen.instance.isKeyPressed((byte) 12)
					|| GameScreen.instance.isKeyPressed((byte) 18)
					|| GameScreen.instance.isKeyPressed((byte) 5)) {
				handleCommand(menu.getSelectedItem());
				menuOpen = false;
				return;
			}
		} else {
			// Key 13 backs out one level. From chapters it returns to the book list when one is
			// loaded and restores the book row. Otherwise, when ReaderUtils.dirty is set, it picks
			// the next state from the status text. From a book list it clears the list and chooses
			// a state by channel, detail mode and listType.
			if (GameScreen.instance.isKeyPressed((byte) 13)) {
				if (AppMain.chapterList.size() > 0) {
					AppMain.chapterList.removeAllElements();
					ReadingHistory.getInstance().subType = 0;
					
					new StringBuffer("BookList::running.k_soft_right: ")
					.append(AppMain.bookList.size())
					.toString();
					if (AppMain.bookList.size() > 0) {
						// init must run before setSelectedIndex because it replaces list with a
						// new ListView.
						init();
						list.setSelectedIndex(selectedIndex);
						closeMenu();
					} else if (ReaderUtils.dirty) {
						ReaderUtils.dirty = false;
						String curCh = GameScreen.instance.getStatusText();
						if (curCh.equals(Channels.names[4])) {
							setNextScreen((byte) 2);
						} else if (curCh.equals(Channels.names[5]) || KeyState.returnPending) {
							setNextScreen((byte) 16);
							KeyState.returnPending = false;
							GameScreen.instance.bookshelf.selectIndex(0);
						}
					} else {
						closeMenu();
					}
				} else {
					if (AppMain.bookList.size() > 0) {
						AppMain.bookList.removeAllElements();
						
						if (Channels.current == 5 || detailMode) {
							GameScreen.currentState = 16;
						} else if (AppMain.listType == 1) {
							GameScreen.currentState = 15;
						} else if (AppMain.listType == 2) {
							GameScreen.currentState = 18;
						} else {
							GameScreen.currentState = 14;
						}
					} else {
						AppMain.picBookList.size();
					}
				}
				
				detailMode = false;
				return;
			}
			if (GameScreen.instance.isKeyPressed((byte) 12)) {
				// Key 12 opens the menu only if one exists and a row has focus; with no menu it
				// opens the selected row directly.
				if (menu == null) {
					openSelected();
				} else if (list.getFocusedIndex() >= 0) {
					menuOpen = true;
				}
				
				return;
			}
			
			if (GameScreen.instance.isKeyPressed((byte) 14)
					|| GameScreen.instance.isKeyPressed((byte) 2)) {
				list.moveUp();
				return;
			}
			
			if (GameScreen.instance.isKeyPressed((byte) 15) || 
					GameScreen.instance.isKeyPressed((byte) 8)) {
				list.moveDown();
				return;
			}
			
			if (GameScreen.instance.isKeyPressed((byte) 18) || 
					GameScreen.instance.isKeyPressed((byte) 5)) {
				openSelected();
				return;
			}
			
			// Keys 16/4 and 17/6 page without opening the menu by running the same commands as the
			// menu entries.
			if (GameScreen.instance.isKeyPressed((byte) 16) || 
					GameScreen.instance.isKeyPressed((byte) 4)) {
				handleCommand("上一页");
				return;
			}
			
			if (GameScreen.instance.isKeyPressed((byte) 17) || 
					GameScreen.instance.isKeyPressed((byte) 6)) {
				handleCommand("下一页");
			}
		}
	}
	
	private void selectItem() {
		// The row is kept in the static selectedIndex so the book list can be reselected after
		// returning from chapters. The element class depends on listType: BookItem for 1 and 2,
		// BookCategory for 3. Any other listType leaves recordId and url unchanged.
		selectedIndex = list.getSelectedIndex();
		if (AppMain.listType == 1 || AppMain.listType == 2) {
			BookItem book = (BookItem) AppMain.bookList.elementAt(selectedIndex);
			bookState.recordId = book.id;
			bookState.url = book.name;
		} else {
			if (AppMain.listType == 3) {
				BookCategory cat = (BookCategory) AppMain.bookList.elementAt(selectedIndex);
				bookState.recordId = cat.id;
				bookState.url = cat.name;
			}
		}
	}
	
	/**
	 * Loads page 1 of the chapter list. When no book list is loaded and the status text matches
	 * neither channel name 4 nor 5, the record id is first taken from AppMain.currentBook so the
	 * request targets that book.
	 */
	public final void goNext() {
		if (bookState == null) {
			bookState = ReadingHistory.getInstance();
		}
		String ch;
		if (AppMain.bookList.size() <= 0 
				&& !(ch = GameScreen.instance.getStatusText()).equals(Channels.names[4]) 
				&& !ch.equals(Channels.names[5]) 
				&& AppMain.currentBook != null) {
			bookState.recordId = AppMain.currentBook.id;
		}
		bookState.loadPage(1);
	}
	
	/**
	 * Applies the same record-id rule as goNext, but reloads the current chapter page through
	 * reloadCurrent.
	 */
	public final void goPrevious() {
		if (bookState == null) {
			bookState = ReadingHistory.getInstance();
		}
		
		String ch;
		if (AppMain.bookList.size() <= 0 
				&& !(ch = GameScreen.instance.getStatusText()).equals(Channels.names[4]) 
				&& !ch.equals(Channels.names[5]) 
				&& AppMain.currentBook != null) {
			bookState.recordId = AppMain.currentBook.id;
		}
		bookState.reloadCurrent();
	}
	
	/**
	 * Fetches bookState lazily, because this may be called before init has run.
	 */
	public final void requestChapter(int index) {
		new StringBuffer("requestChapterList: ").append(bookState == null).append(" ")
		.append(index).toString();
		
		if (bookState == null) {
			bookState = ReadingHistory.getInstance();
		}
		bookState.loadPage(index);
	}
	
	public final void requestPageIndex(int page) {
		new StringBuffer("requestChapterList: ").append(bookState == null).
		append(" ").append(page).toString();
		
		if (bookState == null) {
			bookState = ReadingHistory.getInstance();
		}
		bookState.showPage(page);
	}
	
	/**
	 * Opens the selected row. On a chapter list the offset given to openItem depends on listType.
	 * On a book list it records the book and requests its order view. The picture-book list does
	 * nothing here.
	 */
	private void openSelected() {
		if (AppMain.chapterList.size() > 0) {
			byte index = (byte) list.getSelectedIndex();
			if (AppMain.listType == 1) {
				// The absolute offset counts ten chapters per page: page 3, row 4 gives (3-1)*10+4
				// = 24.
				bookState.lastOffset = (bookState.pageNumber - 1) * 10 + index;
				bookState.openItem(bookState.lastOffset);
				ReaderPage.instance.setPageMode(AppMain.listType);
			} else if (AppMain.listType == 2) {
				AppMain.chapterList.elementAt(index);
				// listType 2 always opens offset 0, whatever row is selected.
				bookState.lastOffset = 0;
				bookState.openItem(bookState.lastOffset);
			} else if (AppMain.listType == 3) {
				bookState.lastOffset = index;
				bookState.openItem(index);
				ReaderPage.instance.setPageMode(AppMain.listType);
			}
		} else {
			if (AppMain.bookList.size() > 0) {
				selectItem();
				NetworkRequester.requestBookOrder(AppMain.listType, bookState.recordId);
			} else {
				AppMain.picBookList.size();
			}
		}
	}
	
	/**
	 * Runs a menu entry by its label, so these strings must match those added in init. Favorite
	 * commands send the id of the selected item, read as a BookItem for listType 1 or 2 and as a
	 * BookCategory for 3. The other commands page or jump.
	 */
	private void handleCommand(String command) {
		int index;
		if (command.equals("添加收藏")) {
			BookListScreen.selectedIndex = list.getSelectedIndex();
			if (AppMain.listType == 1 || AppMain.listType == 2) {
				index = ((BookItem) AppMain.bookList.elementAt(
						BookListScreen.selectedIndex)).id;
				NetworkRequester.requestFavorAdd(AppMain.listType, index);
			} else if (AppMain.listType == 3) {
				index = ((BookCategory) AppMain.bookList.elementAt(
						BookListScreen.selectedIndex)).id;
				NetworkRequester.requestFavorAdd(AppMain.listType, index);
			}
		} else if (command.equals("撤销收藏")) {
			BookListScreen.selectedIndex = list.getSelectedIndex();
			if (AppMain.listType == 1 || AppMain.listType == 2) {
				index = ((BookItem) AppMain.bookList.elementAt(
						BookListScreen.selectedIndex)).id;
				NetworkRequester.requestFavorCancel(AppMain.listType, index);
			} else if (AppMain.listType == 3) {
				index = ((BookCategory) AppMain.bookList.elementAt(
						BookListScreen.selectedIndex)).id;
				NetworkRequester.requestFavorCancel(AppMain.listType, index);
			}
		} else if (command.equals("查看详细")) {
			selectItem();
			NetworkRequester.requestBookOrder(AppMain.listType, bookState.recordId);
		} else {
			ReadingHistory history = ReadingHistory.getInstance();
			if (command.equals("上一页")) {
				// Detail mode pages through the news list with the stored listKind and
				// currentIndex plus or minus one, instead of going through ReadingHistory paging.
				if (detailMode) {
					if (history.hasPrevItem()) {
						int kind = listKind;
						// For example, currentIndex 4 requests page 3 of the news list of kind
						// listKind.
						int page = history.currentIndex - 1;
						index = kind;
						NetworkRequester.requestNewsList(kind, page);
					}
				} else if (AppMain.chapterList.size() > 0) {
					if (history.hasEarlierPages()) {
						history.loadPrevPage();
					}
				} else if (AppMain.bookList.size() > 0) {
					if (history.hasPrevItem()) {
						history.movePrev();
					}
				}
			} else if (command.equals("下一页")) {
				if (detailMode) {
					if (history.hasNextItem()) {
						int kind = listKind;
						int page = history.currentIndex + 1;
						index = kind;
						NetworkRequester.requestNewsList(kind, page);
					}
				} else if (AppMain.chapterList.size() > 0) {
					if (history.hasMorePages()) {
						history.loadNextPage();
					}
				} else if (history.hasNextItem()) {
					history.moveNext();
				}
			} else if (command.equals("跳转")) {
				if (detailMode) {
					// Opens a numeric text box (TextField constraint 2, at most ten characters);
					// its listener acts on the entered page once OK or back is chosen.
					TextBox jumpBox = new TextBox("请输入要跳转的页码", "", 10, 2);
					jumpBox.addCommand(AppMain.okCommand);
					jumpBox.addCommand(AppMain.backCommand);
					jumpBox.setCommandListener(new NewsPageJumpListener(jumpBox));
					
					Display display = ReaderUtils.getDisplay();
					display.setCurrent(jumpBox);
				} else if (AppMain.chapterList.size() > 0) {
					SettingsMenu.showPageJumpBox(AppMain.listType);
				} else {
					TextBox indexBox = new TextBox("请输入要跳转的页码", "", 10, 2);
					indexBox.addCommand(AppMain.okCommand);
					indexBox.addCommand(AppMain.backCommand);
					indexBox.setCommandListener(new BookPageJumpListener(indexBox));
					
					Display display = ReaderUtils.getDisplay();
					display.setCurrent(indexBox);
				}
			} else if (command.equals("首页")) {
				// First and last page use chapter paging when chapters are shown and item paging
				// otherwise; last page in detail mode takes ContentHolder.pageCount instead.
				if (AppMain.chapterList.size() > 0) {
					history.loadPage(1);
				} else {
					history.loadItemAt(1);
				}
			} else if (command.equals("最后一页")) {
				if (detailMode) {
					int kind = listKind;
					int page = ContentHolder.pageCount;
					index = kind;
					NetworkRequester.requestNewsList(kind, page);
				} else {
					if (AppMain.chapterList.size() > 0) {
						history.loadPage(history.totalPages);
					} else {
						history.loadItemAt(history.pageCountHint);
					}
				}
			}
		}
		
	}
	
	/**
	 * The header shows the book url for chapters. For books it shows the first picture-book title
	 * if any, else the channel name, and for picture books alone it shows the channel name.
	 */
	public final void paint(Graphics g) {
		ReaderUtils.drawContentArea(g);
		
		if (list != null) {
			list.paint(g);
		}
		
		if (AppMain.chapterList.size() > 0) {
			ReaderUtils.drawHeader(g, (Image) null, bookState.url);
		} else if (AppMain.bookList.size() > 0) {
			if (AppMain.picBookList.size() > 0) {
				BookCategory firstCat = (BookCategory) AppMain.picBookList.elementAt(0);
				ReaderUtils.drawHeader(g, (Image) null, firstCat.title);
			} else {
				ReaderUtils.drawHeader(g, (Image) null, Channels.names[Channels.current]);
			}
		} else if (AppMain.picBookList.size() > 0) {
			ReaderUtils.drawHeader(g, (Image) null, Channels.names[Channels.current]);
		}
		
		// The left label reads select when key 12 acts directly and options when it opens the
		// menu; the right label reads cancel while the menu is open, else back.
		if (menuOpen) {
			menu.drawMenu(g);
			ReaderUtils.drawBottomBar(g, "选择", pageInfo, "取消");
		} else {
			if (menu == null) {
				ReaderUtils.drawBottomBar(g, "选择", pageInfo, "返回");
			} else {
				ReaderUtils.drawBottomBar(g, "选项", pageInfo, "返回");
			}
		}
	}
	
	
	
	/**
	 * Switches to the given state, resets the chapter page to 1 and drops the menu so the next
	 * init rebuilds it.
	 */
	private void setNextScreen(byte nextState) {	
		GameScreen.currentState = nextState;
		ReadingHistory.getInstance().pageNumber = 1;
		
		this.menu = null;
	}
	
	/**
	 * Returns true when a tap hits a menu entry, or when a list tap lands on the row that was
	 * already selected. A tap that moves the selection refreshes the list and returns false, and a
	 * tap outside the open menu closes it.
	 */
	public final boolean handlePointer(int x, int y) {
		boolean changed = false;
		if (menuOpen) {
			byte idx = (byte) menu.selectAt(x, y);
			if (idx != -1) {
				changed = true;
			} else {
				menuOpen = false;
			}
		} else if (this.list != null) {
			int orig = this.list.getSelectedIndex();
			boolean pressed = false;
			pressed = this.list.handlePointer(x, y);
			if (pressed) {
				changed = orig == this.list.getSelectedIndex();
				if (!changed) {
					this.list.refresh();
				}
			}
		}
		
		return changed;
	}
	
	/**
	 * Scrolling is ignored while the menu is open or before init has created a list.
	 */
	public final void scrollTo(int index) {
		if (!menuOpen && list != null) {
			list.scroll(index);
		}
	}
	
	public final void setDetailMode(boolean mode) {
		detailMode = mode;
	}
	
	public final int getListKind() {
		return listKind;
	}
	
	public final void setListKind(int kind) {
		listKind = kind;
	}
	
}
