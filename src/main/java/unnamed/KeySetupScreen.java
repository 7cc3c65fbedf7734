package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * First start on a device without touch: learns the left and then the right soft key code and
 * stores both as the 2-byte "keyset" record that GameScreen.run reads back.
 */
public final class KeySetupScreen
{
	private byte[] codes = new byte[2];
	private int step = 0;

	public final void draw(Graphics g)
	{
		ReaderUtils.fillBackground(g, ReaderUtils.bgColor);
		g.setColor(ReaderUtils.textColor);
		ReaderUtils.drawText(g, step == 0 ? "请按左软键" : "请按右软键", 999, 999);
	}

	public final void update()
	{
		byte action = GameScreen.instance.keyAction;
		// Soft keys have negative codes and no game action; digits, arrows and fire are ignored.
		if (action == (byte) -100 || GameScreen.lastKeyCode >= 0 || (action >= 14 && action <= 18))
		{
			return;
		}
		if (step == 1 && GameScreen.lastKeyCode == codes[0])
		{
			return;
		}
		codes[step++] = GameScreen.lastKeyCode;
		if (step == 2)
		{
			GameScreen.leftSoftKey = codes[0];
			GameScreen.rightSoftKey = codes[1];
			ReaderUtils.saveRecord("keyset", codes);
			GameScreen.instance.changeState((byte) 1);
		}
	}
}
