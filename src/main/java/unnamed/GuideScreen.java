package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * First-run guide. Any key or tap closes it: the settings record is written with the guide marked
 * as done, the settings are applied and the start continues as state 1 would.
 */
public final class GuideScreen
{
	private static String[] text = {
		"方向键上下：移动选择、滚动",
		"方向键左右：翻页",
		"确定键：打开所选内容",
		"左软键：选项菜单",
		"右软键：返回",
		"触屏：点选两次打开，滑动翻页"
	};

	public final void enter()
	{
	}

	public final void draw(Graphics g)
	{
		ReaderUtils.drawContentArea(g);
		g.setColor(ReaderUtils.accentColor);
		for (int i = 0; i < text.length; i++)
		{
			ReaderUtils.drawText(g, text[i], 5, ReaderUtils.topBarHeight + 5 + i * (ReaderUtils.uiFontHeight + 4));
		}
		ReaderUtils.drawHeader(g, (Image) null, "使用指南");
		ReaderUtils.drawFooter(g, "确定", null);
	}

	public final boolean handleTap(int x, int y)
	{
		return true;
	}

	public final void update()
	{
		if (GameScreen.instance.keyAction == (byte) -100)
		{
			return;
		}
		GameScreen screen = GameScreen.instance;
		// [0] 0 = guide done, [1] reading colours, [2] font size, [3] theme
		byte[] params = screen.rmsParams;
		if (params == null)
		{
			params = new byte[4];
		}
		params[0] = 0;
		ReaderUtils.saveRecord("rms_byte_param", params);
		screen.rmsParams = params;
		ReaderUtils.selectPalette(params[1]);
		ReaderUtils.setReaderFontSize(params[2]);
		Theme.themeIndex = params[3];
		ReaderUtils.reloadConfig();
		screen.loadUserInfo();
	}
}
