/*
 * MIDlet lifecycle hooks around one GameScreen canvas: startApp makes it current, pauseApp does
 * nothing, and destroyApp hands saving to it.
 */
package nd.framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

// 应用程序入口类，由手机平台启动
public final class Main extends MIDlet
{
	/**
	 * Assigned in the constructor, so it refers to the platform-created MIDlet before startApp
	 * runs.
	 */
	public static Main instance;

	private GameScreen gameScreen;

	public Main()
	{
		instance = this;
	}

	protected void startApp()
	{
		// 只创建一次主画布，暂停后再次启动时直接显示
		if (gameScreen == null)
		{
			gameScreen = new GameScreen();
		}
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	protected void pauseApp()
	{
	}

	// 退出前保存当前阅读位置
	public void destroyApp(boolean unconditional)
	{
		if (gameScreen != null)
		{
			gameScreen.saveProgress();
		}
	}
}
