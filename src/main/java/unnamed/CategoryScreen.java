package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Comics main screen: the books screen's three tabs (sections, search, categories), whose requests
 * follow AppMain.listType 2 (index 4101, categories 4107, lists 4102/4108, search 4113, detail 4112
 * into state 29).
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
