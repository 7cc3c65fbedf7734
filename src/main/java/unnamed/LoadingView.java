package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen "loading" view drawn instead of the current screen; its thread keeps repainting
 * while the main thread is busy, until stop is called.
 */
public final class LoadingView implements Runnable
{
	private boolean running = true;
	private int dots = 0;

	public final void run()
	{
		while (running)
		{
			dots = (dots + 1) % 4;
			GameScreen.instance.repaint();
			try
			{
				Thread.sleep(300L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public final void draw(Graphics g)
	{
		ReaderUtils.fillBackground(g, ReaderUtils.bgColor);
		g.setColor(ReaderUtils.textColor);
		ReaderUtils.drawText(g, new StringBuffer("正在加载").append("...".substring(0, dots)).toString(), 999, 999);
	}

	public final void stop()
	{
		running = false;
	}
}
