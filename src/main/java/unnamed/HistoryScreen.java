package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Magazine search results (AppMain.bookList, ContentHolder.listSource 1), shown by the same paged
 * issue list as FavoriteScreen.
 */
public class HistoryScreen
{
	private FavoriteScreen list = new FavoriteScreen();

	public void enter()
	{
		enter("搜索结果");
	}

	final void enter(String title)
	{
		list.setTitle(title);
		list.loadItems();
	}

	public final void draw(Graphics g)
	{
		list.paint(g);
	}

	public final void update()
	{
		list.update();
	}

	public final boolean handleTap(int x, int y)
	{
		return list.handlePointer(x, y);
	}

	public final void scroll(int dy)
	{
		list.handleKey(dy);
	}
}
