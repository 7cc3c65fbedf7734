/*
 * Draws a box across the screen, centred vertically, with the status text and a count of dots that
 * grows with the time since show().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Box shown over the screen while a request runs, with NetworkRequester.statusText.
 */
public final class DialogView
{
	private long startTime;

	public final void show()
	{
		startTime = System.currentTimeMillis();
	}

	public final void draw(Graphics g)
	{
		// Dots step every 500 ms through 0 to 3. For example, 1300 ms after show() gives 1300 /
		// 500 = 2 and 2 % 4 = 2, so ".." is appended.
		String text = new StringBuffer().append(NetworkRequester.statusText)
			.append("...".substring(0, (int) ((System.currentTimeMillis() - startTime) / 500L % 4L))).toString();
		// The box is 10 px taller than the text above and below.
		int h = ReaderUtils.uiFontHeight + 20;
		int y = (ReaderUtils.screenHeight - h) / 2;
		ReaderUtils.fillRectColor(g, 10, y, ReaderUtils.screenWidth - 20, h, ReaderUtils.barColor);
		g.setColor(ReaderUtils.frameColor);
		g.drawRect(10, y, ReaderUtils.screenWidth - 21, h - 1);
		g.setColor(0xffffff);
		g.setFont(ReaderUtils.uiFont);
		g.drawString(text, ReaderUtils.screenWidth / 2, y + 10, Graphics.TOP | Graphics.HCENTER);
	}
}
