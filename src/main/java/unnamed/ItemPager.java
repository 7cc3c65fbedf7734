package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * System notices (state 40): the rows of AppMain.sectionList (BookCategory id and name) from
 * requestZineAssort. A notice (requestZineItem) opens in ReaderPage mode 6, which steps through
 * the notices with next and previous and comes back here.
 */
public final class ItemPager
{
	public static ItemPager instance;
	public static ListView listView;
	// notice opened, as a row of the loaded page
	public byte selectedIndex = 0;
	public int currentPage = 1;
	public int pageCount = 1;
	// set when next or previous had to load a page; the notice opens once it arrives
	private boolean openPending = false;

	public ItemPager()
	{
		instance = this;
	}

	public final void enter()
	{
		listView = new ListView(AppMain.sectionList, 0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth,
			ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
	}

	public final void draw(Graphics g)
	{
		ReaderUtils.drawContentArea(g);
		listView.paint(g);
		ReaderUtils.drawHeader(g, (Image) null, "系统公告");
		ReaderUtils.drawBottomBar(g, "选择", new StringBuffer().append(currentPage).append("/").append(pageCount).toString(), "返回");
	}

	public final void update()
	{
		if (openPending)
		{
			// called by NetworkRequester once the page has loaded and selectedIndex is set
			openPending = false;
			enter();
			open();
			return;
		}
		NetworkRequester.onReceive();
		GameScreen screen = GameScreen.instance;
		if (screen.isKeyPressed((byte) 14) || screen.isKeyPressed((byte) 2))
		{
			listView.moveUp();
		}
		else if (screen.isKeyPressed((byte) 15) || screen.isKeyPressed((byte) 8))
		{
			listView.moveDown();
		}
		else if (screen.isKeyPressed((byte) 18) || screen.isKeyPressed((byte) 5) || screen.isKeyPressed((byte) 12))
		{
			selectedIndex = (byte) listView.getSelectedIndex();
			open();
		}
		else if ((screen.isKeyPressed((byte) 16) || screen.isKeyPressed((byte) 4)) && currentPage > 1)
		{
			loadPage(currentPage - 1, 0);
		}
		else if ((screen.isKeyPressed((byte) 17) || screen.isKeyPressed((byte) 6)) && currentPage < pageCount)
		{
			loadPage(currentPage + 1, 0);
		}
		else if (screen.isKeyPressed((byte) 13))
		{
			GameScreen.currentState = 39;
		}
	}

	// direction 31 or 32 opens the first or last notice of the page once it has loaded
	private void loadPage(int page, int direction)
	{
		ReadingHistory.pageDirection = direction;
		openPending = direction != 0;
		currentPage = page;
		NetworkRequester.requestZineAssort(page);
	}

	private void open()
	{
		if (selectedIndex < 0 || selectedIndex >= AppMain.sectionList.size())
		{
			return;
		}
		listView.setSelectedIndex(selectedIndex);
		ReaderPage.instance.setPageMode(6);
		NetworkRequester.requestZineItem(((BookCategory) AppMain.sectionList.elementAt(selectedIndex)).id);
	}

	public final boolean hasNext()
	{
		return selectedIndex < AppMain.sectionList.size() - 1 || currentPage < pageCount;
	}

	public final boolean hasPrevious()
	{
		return selectedIndex > 0 || currentPage > 1;
	}

	public final void next()
	{
		if (selectedIndex < AppMain.sectionList.size() - 1)
		{
			selectedIndex++;
			open();
		}
		else if (currentPage < pageCount)
		{
			loadPage(currentPage + 1, 31);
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
			loadPage(currentPage - 1, 32);
		}
	}

	public final boolean handleTap(int x, int y)
	{
		int old = listView.getSelectedIndex();
		return listView.handlePointer(x, y) && old == listView.getSelectedIndex();
	}

	public final void scroll(int dy)
	{
		listView.scroll(dy);
	}
}
