/*
 * Drives the news screen as four list levels over shared AppMain vectors. enter, run for a news
 * reply, picks the level from the request type and build makes a fresh ListView and option menu
 * for it. Choosing a category either requests its sub-categories or loads page 1 of its articles.
 * The back key climbs the levels, and leaving level 0 clears the lists. Paging from the menu and
 * the reader's next and previous all go through loadPage, and open starts the article request in
 * reader mode 5.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * News (state 7). currentIndex is the level shown: 0 categories (701, AppMain.picBookList),
 * 1 sub-categories (702, AppMain.bookList), 2 subscriptions (704, AppMain.indexPages) and
 * 3 articles (703, AppMain.chapterList, paged). An article (708) opens in ReaderPage mode 5,
 * which steps through the articles with next and previous.
 */
public final class ChapterList
{
	/**
	 * Set by the constructor, so it points at the latest ChapterList made; the reader uses it to
	 * call next and previous.
	 */
	public static ChapterList instance;
	/**
	 * Replaced on every build, so the list and its selection start fresh at each level change.
	 */
	public static ListView listView;
	/**
	 * Level shown, from 0 to 3; it indexes titles and picks the vector in items.
	 */
	public static int currentIndex = 0;
	// article opened, as a row of the loaded page
	public byte selectedIndex = 0;
	/**
	 * 1-based page of the article list; it is set before the page's reply arrives.
	 */
	public int currentPage = 1;
	// last page that loaded; a failed page load goes back to it
	public int savedPage = 1;
	public int pageCount = 1;
	/**
	 * Rows on the loaded article page, set through setItemCount; next and hasNext treat
	 * selectedIndex itemCount - 1 as the last row.
	 */
	private int itemCount = 0;
	/**
	 * Id of the category whose articles are paged, sent with every page request.
	 */
	private int productId;
	// level the article list goes back to
	private int parentLevel = 1;
	/**
	 * Indexed by level; entries 1 and 3 are filled with the chosen category's name in select.
	 */
	private String[] titles = { "新闻", "", "我的订阅", "" };
	/**
	 * Null when the level has no entries, e.g. a single-page article list; the soft key then reads
	 * 选择 and selects directly.
	 */
	private OptionMenu menu;
	private boolean menuOpen = false;
	// set when next or previous had to load a page; the article opens once it arrives
	private boolean openPending = false;

	public ChapterList()
	{
		instance = this;
	}

	/**
	 * Any level other than 0, 1 or 2 maps to the article list.
	 */
	private static Vector items(int level)
	{
		if (level == 0)
		{
			return AppMain.picBookList;
		}
		else if (level == 1)
		{
			return AppMain.bookList;
		}
		else if (level == 2)
		{
			return AppMain.indexPages;
		}
		return AppMain.chapterList;
	}

	// Entered when a news reply arrives; the request type tells which level it filled.
	public final void enter()
	{
		int type = NetworkRequester.requestType;
		// For example 702 gives 1, 704 gives 2 and 703 gives 3; any other type, such as 701, gives
		// 0.
		currentIndex = type == 702 ? 1 : type == 704 ? 2 : type == 703 ? 3 : 0;
		build();
	}

	private void build()
	{
		menuOpen = false;
		listView = new ListView(items(currentIndex), 0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth,
			ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
		Vector labels = new Vector();
		if (currentIndex == 0)
		{
			labels.addElement("我的订阅");
		}
		else if (currentIndex == 1)
		{
			labels.addElement("订阅");
			labels.addElement("我的订阅");
		}
		else if (currentIndex == 2)
		{
			labels.addElement("撤销订阅");
		}
		else
		{
			// Page entries depend on position: page 1 of 3 offers 下一页 and 跳转, page 2 of 3 all
			// three, and page 1 of 1 none, so menu stays null.
			if (currentPage > 1)
			{
				labels.addElement("上一页");
			}
			if (currentPage < pageCount)
			{
				labels.addElement("下一页");
			}
			if (pageCount > 1)
			{
				labels.addElement("跳转");
			}
		}
		// The menu sits just above the bottom bar.
		menu = labels.size() > 0 ? new OptionMenu(AppMain.toStringArray(labels), ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight) : null;
	}

	public final void setItemCount(int count)
	{
		itemCount = count;
	}

	public final void draw(Graphics g)
	{
		ReaderUtils.drawContentArea(g);
		listView.paint(g);
		ReaderUtils.drawHeader(g, (Image) null, titles[currentIndex]);
		// Page info is shown only at level 3, e.g. "2/5".
		String pageInfo = currentIndex == 3 ? new StringBuffer().append(currentPage).append("/").append(pageCount).toString() : null;
		if (menuOpen)
		{
			menu.drawMenu(g);
			ReaderUtils.drawBottomBar(g, "选择", pageInfo, "取消");
		}
		else
		{
			ReaderUtils.drawBottomBar(g, menu == null ? "选择" : "选项", pageInfo, "返回");
		}
	}

	public final void update()
	{
		if (openPending)
		{
			// called by NetworkRequester once the page has loaded and selectedIndex is set
			openPending = false;
			build();
			open();
			return;
		}
		NetworkRequester.onReceive();
		GameScreen screen = GameScreen.instance;
		if (menuOpen)
		{
			if (screen.isKeyPressed((byte) 14) || screen.isKeyPressed((byte) 15))
			{
				menu.setSelectedIndex(ReaderUtils.moveSelection(menu.getSelectedIndex(), menu.getItemCount()));
			}
			else if (screen.isKeyPressed((byte) 13))
			{
				menuOpen = false;
			}
			else if (screen.isKeyPressed((byte) 12) || screen.isKeyPressed((byte) 18) || screen.isKeyPressed((byte) 5))
			{
				menuOpen = false;
				// The menu is closed before the command runs, so it is closed whatever the command
				// does.
				runCommand(menu.getSelectedItem());
			}
			return;
		}
		if (screen.isKeyPressed((byte) 14) || screen.isKeyPressed((byte) 2))
		{
			listView.moveUp();
		}
		else if (screen.isKeyPressed((byte) 15) || screen.isKeyPressed((byte) 8))
		{
			listView.moveDown();
		}
		else if (screen.isKeyPressed((byte) 18) || screen.isKeyPressed((byte) 5))
		{
			select();
		}
		else if (screen.isKeyPressed((byte) 12))
		{
			// Without a menu the left soft key acts like the select key.
			if (menu == null)
			{
				select();
			}
			else
			{
				menuOpen = true;
			}
		}
		else if (currentIndex == 3 && (screen.isKeyPressed((byte) 16) || screen.isKeyPressed((byte) 4)))
		{
			runCommand("上一页");
		}
		else if (currentIndex == 3 && (screen.isKeyPressed((byte) 17) || screen.isKeyPressed((byte) 6)))
		{
			runCommand("下一页");
		}
		else if (screen.isKeyPressed((byte) 13))
		{
			// Back from the articles goes to the level they were opened from (1 or 2); levels 1
			// and 2 go back to 0.
			if (currentIndex == 3)
			{
				currentIndex = parentLevel;
				build();
			}
			else if (currentIndex > 0)
			{
				currentIndex = 0;
				build();
			}
			else
			{
				// the news lists are dropped so other screens do not read them
				AppMain.picBookList.removeAllElements();
				AppMain.bookList.removeAllElements();
				AppMain.chapterList.removeAllElements();
				GameScreen.currentState = 2;
			}
		}
	}

	private void select()
	{
		int index = listView.getSelectedIndex();
		// The index is checked against the current level's vector, so an empty list or no
		// selection does nothing.
		if (index < 0 || index >= items(currentIndex).size())
		{
			return;
		}
		if (currentIndex == 3)
		{
			selectedIndex = (byte) index;
			open();
			return;
		}
		// Levels 0 to 2 hold BookCategory rows.
		BookCategory category = (BookCategory) items(currentIndex).elementAt(index);
		if (currentIndex == 0)
		{
			titles[1] = category.name;
			NetworkRequester.requestNewsSubsCategory(category.id);
		}
		else
		{
			titles[3] = category.name;
			parentLevel = currentIndex;
			productId = category.id;
			// Direction 0, so the first page only fills the list and no article opens by itself.
			loadPage(1, 0);
		}
	}

	private void runCommand(String command)
	{
		int index = listView.getSelectedIndex();
		if (command.equals("我的订阅"))
		{
			NetworkRequester.requestNewsSubscribeStatus();
		}
		else if (command.equals("上一页"))
		{
			// The bounds are checked again because the left and right keys call this directly, not
			// only the menu.
			if (currentPage > 1)
			{
				loadPage(currentPage - 1, 0);
			}
		}
		else if (command.equals("下一页"))
		{
			if (currentPage < pageCount)
			{
				loadPage(currentPage + 1, 0);
			}
		}
		else if (command.equals("跳转"))
		{
			// Constraint 2 is TextField.NUMERIC; NewsPageJumpListener loads the page typed.
			TextBox jumpBox = new TextBox("请输入要跳转的页码", "", 10, 2);
			jumpBox.addCommand(AppMain.okCommand);
			jumpBox.addCommand(AppMain.backCommand);
			jumpBox.setCommandListener(new NewsPageJumpListener(jumpBox));
			// The TextBox replaces the canvas on the display until its listener handles OK or
			// back.
			ReaderUtils.getDisplay().setCurrent(jumpBox);
		}
		else if (index >= 0 && index < items(currentIndex).size())
		{
			// 订阅 and 撤销订阅 act on the selected row of levels 1 and 2; with no valid row they do
			// nothing.
			int id = ((BookCategory) items(currentIndex).elementAt(index)).id;
			if (command.equals("订阅"))
			{
				NetworkRequester.requestCommentAdd(id);
			}
			else if (command.equals("撤销订阅"))
			{
				// Removed at once; the reply refreshes the list and leaves an emptied list.
				AppMain.indexPages.removeElementAt(index);
				NetworkRequester.requestCommentCancel(id);
			}
		}
	}

	// direction 3 or 4 opens the first or last article of the page once it has loaded
	final void loadPage(int page, int direction)
	{
		// currentPage moves to the new page before the reply, so the page info already shows it
		// while loading.
		ReadingHistory.pageDirection = direction;
		openPending = direction != 0;
		currentPage = page;
		NetworkRequester.requestNewsListPaged(productId, 0, page);
	}

	private void open()
	{
		// The list selection follows selectedIndex, so the row shown matches the article opened
		// through next or previous.
		listView.setSelectedIndex(selectedIndex);
		ChapterItem item = (ChapterItem) AppMain.chapterList.elementAt(selectedIndex);
		// Reader mode is set before the request so the reply is shown as a news article.
		ReaderPage.instance.setPageMode(5);
		NetworkRequester.connectWithUrl(item.downloadUrl, 708);
	}

	public final boolean hasNext()
	{
		// Example: with 10 rows, page 1 of 2 and row 9 selected, the row test fails but another
		// page exists, so the result is true.
		return selectedIndex < itemCount - 1 || currentPage < pageCount;
	}

	public final boolean hasPrevious()
	{
		return selectedIndex > 0 || currentPage > 1;
	}

	public final void next()
	{
		if (selectedIndex < itemCount - 1)
		{
			selectedIndex++;
			open();
		}
		else if (currentPage < pageCount)
		{
			// On the last row, the next page is requested with direction 3 so its first article
			// opens once it arrives; on the last page's last row nothing happens.
			loadPage(currentPage + 1, 3);
		}
	}

	public final void previous()
	{
		if (selectedIndex > 0)
		{
			selectedIndex--;
			open();
		}
		else if (currentPage > 1)
		{
			// Direction 4 opens the previous page's last article once that page has loaded.
			loadPage(currentPage - 1, 4);
		}
	}

	public final boolean handleTap(int x, int y)
	{
		if (menuOpen)
		{
			// With the menu open, a tap on an entry returns true; a tap elsewhere closes the menu.
			if (menu.selectAt(x, y) != -1)
			{
				return true;
			}
			menuOpen = false;
			return false;
		}
		int old = listView.getSelectedIndex();
		// True only when the tap hits the row already selected, so the first tap selects and a
		// second tap on the same row confirms.
		return listView.handlePointer(x, y) && old == listView.getSelectedIndex();
	}

	public final void scroll(int dy)
	{
		// Scrolling is ignored while the menu covers the list.
		if (!menuOpen)
		{
			listView.scroll(dy);
		}
	}
}
