package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * My shelf (state 16): the shelf's lists from requestComicAssort (BookCategory rows in
 * AppMain.picBookList), whose ids are the favourites list requests (requestNewsList). A row opens
 * that list in BookListScreen's favourites mode, whose back key returns here.
 */
public final class Bookshelf
{
	private Vector rows = new Vector();
	private ListView list = new ListView(rows, 0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth,
		ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
	private int selected = 0;
	private boolean needsReload = true;
	// set while a favourites list is requested
	private boolean pending = false;

	public final void enter()
	{
		pending = false;
		if (needsReload)
		{
			// the rows are taken over, so other screens do not read them as their own list
			needsReload = false;
			rows.removeAllElements();
			for (int i = 0; i < AppMain.picBookList.size(); i++)
			{
				rows.addElement(AppMain.picBookList.elementAt(i));
			}
			AppMain.picBookList.removeAllElements();
			list.setSelectedIndex(selected);
		}
	}

	public final void setNeedsReload(boolean reload)
	{
		needsReload = reload;
	}

	public final void selectIndex(int index)
	{
		selected = index;
		list.setSelectedIndex(index);
	}

	public final void refresh()
	{
		list.refresh();
	}

	public final void draw(Graphics g)
	{
		ReaderUtils.drawContentArea(g);
		list.paint(g);
		ReaderUtils.drawHeader(g, (Image) null, "书架");
		ReaderUtils.drawBottomBar(g, "选择", null, "返回");
	}

	public final void update()
	{
		NetworkRequester.onReceive();
		if (NetworkRequester.viewState == 1)
		{
			return;
		}
		// Most list replies enter the list screen themselves; the magazine list only reports 5.
		if (pending && NetworkRequester.viewState == 5 && GameScreen.currentState == 16)
		{
			GameScreen.instance.changeState((byte) 6);
		}
		if (NetworkRequester.viewState != 0)
		{
			NetworkRequester.viewState = 0;
			pending = false;
		}
		GameScreen screen = GameScreen.instance;
		if (screen.isKeyPressed((byte) 14) || screen.isKeyPressed((byte) 2))
		{
			list.moveUp();
		}
		else if (screen.isKeyPressed((byte) 15) || screen.isKeyPressed((byte) 8))
		{
			list.moveDown();
		}
		else if (screen.isKeyPressed((byte) 18) || screen.isKeyPressed((byte) 5) || screen.isKeyPressed((byte) 12))
		{
			selected = list.getSelectedIndex();
			if (HttpThread.status == 0 && selected < rows.size())
			{
				int kind = ((BookCategory) rows.elementAt(selected)).id;
				BookListScreen.instance.setDetailMode(true);
				BookListScreen.instance.setListKind(kind);
				KeyState.returnPending = true;
				pending = true;
				NetworkRequester.requestNewsList(kind, 1);
			}
		}
		else if (screen.isKeyPressed((byte) 13))
		{
			screen.changeState((byte) 2);
		}
	}

	public final boolean handleTap(int x, int y)
	{
		int old = list.getSelectedIndex();
		return list.handlePointer(x, y) && old == list.getSelectedIndex();
	}

	public final void scroll(int dy)
	{
		list.scroll(dy);
	}
}
