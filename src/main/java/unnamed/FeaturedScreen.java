package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State 26: return target of the magazine reader in search mode (a mode no code sets); an empty
 * page that goes back to the home screen. The other states nothing fills (25, 30, 31, 37) are
 * the same page.
 */
public class FeaturedScreen
{
	public final void enter()
	{
	}

	public final void draw(Graphics g)
	{
		ReaderUtils.drawContentArea(g);
		ReaderUtils.drawHeader(g, (Image) null, "");
		ReaderUtils.drawFooter(g, null, "返回");
	}

	public final void update()
	{
		NetworkRequester.onReceive();
		if (GameScreen.instance.isKeyPressed((byte) 13))
		{
			GameScreen.instance.changeState((byte) 2);
		}
	}

	public final boolean handleTap(int x, int y)
	{
		return false;
	}

	public final void scroll(int dy)
	{
	}
}
