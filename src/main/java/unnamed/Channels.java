package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Home screen: the channel grid. current is the channel last entered; other screens test its
 * title: names[4] (rankings) returns to home, names[5] (shelf) to the shelf, "新闻" to the news.
 */
public final class Channels
{
	public static String[] names = { "小说", "图书", "杂志", "漫画", "排行榜", "书架", "新闻", "设置", "本地书籍" };
	public static int current = 0;
	// state entered from each channel, in the order of names
	private static byte[] states = { 14, 15, 17, 18, 12, 16, 7, 39, 33 };
	private ItemGrid grid;
	// set while the shelf's lists are requested
	private boolean shelfPending = false;

	public Channels()
	{
		grid = new ItemGrid(names, "/channels", 0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth,
			ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight, true);
	}

	public static String getStatusText()
	{
		return names[current];
	}

	public final void enter()
	{
		grid.setSelected(current);
	}

	public final void draw(Graphics g)
	{
		grid.paint(g);
		ReaderUtils.resetClip(g);
		ReaderUtils.drawHeader(g, (Image) null, "首页");
		ReaderUtils.drawBottomBar(g, "选择", null, "退出");
	}

	public final void update()
	{
		NetworkRequester.onReceive();
		// While a channel's index loads, keys wait; its reply opens the channel's screen.
		if (NetworkRequester.viewState == 1)
		{
			return;
		}
		if (NetworkRequester.viewState != 0)
		{
			if (shelfPending && NetworkRequester.viewState == 5)
			{
				GameScreen.instance.bookshelf.setNeedsReload(true);
				GameScreen.instance.bookshelf.selectIndex(0);
				GameScreen.instance.changeState((byte) 16);
			}
			shelfPending = false;
			NetworkRequester.viewState = 0;
		}
		GameScreen screen = GameScreen.instance;
		if (screen.isKeyPressed((byte) 14) || screen.isKeyPressed((byte) 2))
		{
			grid.moveUp();
		}
		else if (screen.isKeyPressed((byte) 15) || screen.isKeyPressed((byte) 8))
		{
			grid.moveDown();
		}
		else if (screen.isKeyPressed((byte) 16) || screen.isKeyPressed((byte) 4))
		{
			grid.previous();
		}
		else if (screen.isKeyPressed((byte) 17) || screen.isKeyPressed((byte) 6))
		{
			grid.next();
		}
		else if (screen.isKeyPressed((byte) 18) || screen.isKeyPressed((byte) 5) || screen.isKeyPressed((byte) 12))
		{
			// A channel is opened only while no request is running.
			if (HttpThread.status == 0)
			{
				open(grid.getSelected());
			}
		}
		else if (screen.isKeyPressed((byte) 13))
		{
			screen.stopGame();
		}
	}

	private void open(int index)
	{
		current = index;
		// the shelf may have been left without the list's back key, which ends its favourites mode
		GameScreen.instance.bookListScreen.setDetailMode(false);
		// The main screens build their first tab from AppMain.indexPages, so the channel's index
		// is fetched first; its reply enters the screen, as the news categories reply does.
		switch (states[index])
		{
			case 14:
				AppMain.listType = 3;
				NetworkRequester.requestNewsAssort();
				break;
			case 15:
				AppMain.listType = 1;
				NetworkRequester.requestBookmarks();
				break;
			case 17:
				AppMain.listType = 0;
				NetworkRequester.requestSubscribeList();
				break;
			case 18:
				AppMain.listType = 2;
				NetworkRequester.requestRecords();
				break;
			case 16:
				shelfPending = true;
				NetworkRequester.requestComicAssort();
				break;
			case 7:
				AppMain.listType = 4; // news: the reader saves no reading progress for it
				NetworkRequester.requestNewsSubs();
				break;
			case 33:
				// local books: the reader opens from the file list
				FileBrowser.show();
				break;
			default:
				GameScreen.instance.changeState(states[index]);
				break;
		}
	}

	public final boolean handleTap(int x, int y)
	{
		int old = grid.getSelected();
		return grid.selectAt(x, y) && old == grid.getSelected();
	}

	public final void scroll(int dy)
	{
		grid.scrollBy(dy);
	}
}
