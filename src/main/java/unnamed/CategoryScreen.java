package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Comics main screen: the same three tabs (sections, search, categories) as the books screen,
 * driven by AppMain.listType 2.
 */
public final class CategoryScreen
{
	private MainScreen screen;

	public CategoryScreen(String title)
	{
		screen = new MainScreen(title);
	}

	public final void enter()
	{
		screen.init();
	}

	public final void draw(Graphics g)
	{
		screen.paint(g);
	}

	public final void update()
	{
		screen.handleKeys();
	}

	public final boolean handleTap(int x, int y)
	{
		return screen.onPointerPressed(x, y);
	}

	public final void scroll(int dy)
	{
		screen.onScroll(dy);
	}
}
