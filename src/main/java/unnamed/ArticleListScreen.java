package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Detail of a magazine issue (state 21): its cover (1398) over its fields. An issue picked from a
 * list (a zine row) first gets its detail (1307). "阅读" downloads the issue (1397), which opens at
 * its first page in the page reader (state 22). setBook gives the issue and the reader mode, which
 * decides where the reader returns.
 */
public final class ArticleListScreen
{
	private BookItem2 book;
	private int mode;
	private String[] lines;
	// first line shown
	private int top;
	private OptionMenu menu = new OptionMenu(new String[] { "阅读", "收藏" }, ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
	private boolean menuOpen = false;
	private byte backState;
	// the reply awaited: 1 the detail, 2 the cover
	private int waiting;

	public final void setBook(BookItem2 item, int mode)
	{
		book = item;
		this.mode = mode;
		GameScreen.instance.readerMenu.setTarget(item, mode);
	}

	public final void enter()
	{
		backState = GameScreen.instance.screenState;
		top = 0;
		ContentHolder.coverImage = null;
		reload();
		if (book != null && book.kind != 3)
		{
			waiting = 1;
			NetworkRequester.requestBookOrder(0, book.value);
		}
		else
		{
			loadCover();
		}
	}

	private void loadCover()
	{
		waiting = 0;
		if (book != null && book.posterUrl != null && book.posterUrl.length() > 0)
		{
			waiting = 2;
			NetworkRequester.connectWithUrl(book.posterUrl, 1398);
		}
	}

	// Rebuilds the text, for instance after a purchase changed the issue.
	public final void reload()
	{
		menuOpen = false;
		Vector text = new Vector();
		if (book != null)
		{
			text.addElement(new StringBuffer("刊名：").append(book.name).toString());
			if (book.coin > 0)
			{
				text.addElement(new StringBuffer("价格：").append(book.coin).append("熊猫币").toString());
			}
			if (book.statusLabel != null)
			{
				text.addElement(book.statusLabel);
			}
			if (book.introduce != null)
			{
				text.addElement(new StringBuffer("简介：").append(book.introduce).toString());
			}
		}
		Vector all = new Vector();
		for (int i = 0; i < text.size(); i++)
		{
			String[] part = ReaderUtils.wrapTextArray((String) text.elementAt(i), ReaderUtils.screenWidth - 10, ReaderUtils.uiFont);
			for (int j = 0; part != null && j < part.length; j++)
			{
				all.addElement(part[j]);
			}
		}
		lines = AppMain.toStringArray(all);
	}

	public final void draw(Graphics g)
	{
		ReaderUtils.drawContentArea(g);
		int y = ReaderUtils.topBarHeight + 5;
		if (ContentHolder.coverImage != null)
		{
			g.drawImage(ContentHolder.coverImage, ReaderUtils.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += ContentHolder.coverImage.getHeight() + 5;
		}
		g.setFont(ReaderUtils.uiFont);
		g.setColor(ReaderUtils.accentColor);
		int lineHeight = ReaderUtils.uiFontHeight + 4;
		for (int i = top; lines != null && i < lines.length && y + lineHeight <= ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight; i++)
		{
			g.drawString(lines[i], 5, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
		}
		ReaderUtils.drawHeader(g, (Image) null, book == null ? "" : book.name);
		if (menuOpen)
		{
			menu.drawMenu(g);
			ReaderUtils.drawBottomBar(g, "选择", null, "取消");
		}
		else
		{
			ReaderUtils.drawBottomBar(g, "选项", null, "返回");
		}
	}

	public final void update()
	{
		NetworkRequester.onReceive();
		if (NetworkRequester.viewState == 1)
		{
			return;
		}
		if (NetworkRequester.viewState != 0)
		{
			// the detail replaces the list row, then its cover is fetched
			if (NetworkRequester.viewState == 5 && waiting == 1)
			{
				NetworkRequester.viewState = 0;
				setBook(ContentHolder.currentBook, mode);
				reload();
				loadCover();
				return;
			}
			waiting = 0;
			NetworkRequester.viewState = 0;
		}
		GameScreen screen = GameScreen.instance;
		if (menuOpen)
		{
			if (screen.isKeyPressed((byte) 14) || screen.isKeyPressed((byte) 15))
			{
				menu.setSelectedIndex(ReaderUtils.moveSelection(menu.getSelectedIndex(), menu.getItemCount()));
			}
			else if (screen.isKeyPressed((byte) 13))
			{
				menuOpen = false;
			}
			else if (screen.isKeyPressed((byte) 12) || screen.isKeyPressed((byte) 18) || screen.isKeyPressed((byte) 5))
			{
				menuOpen = false;
				runCommand(menu.getSelectedItem());
			}
			return;
		}
		if (screen.isKeyPressed((byte) 14) || screen.isKeyPressed((byte) 2))
		{
			scroll(ReaderUtils.uiFontHeight + 4);
		}
		else if (screen.isKeyPressed((byte) 15) || screen.isKeyPressed((byte) 8))
		{
			scroll(-(ReaderUtils.uiFontHeight + 4));
		}
		else if (screen.isKeyPressed((byte) 18) || screen.isKeyPressed((byte) 5))
		{
			runCommand("阅读");
		}
		else if (screen.isKeyPressed((byte) 12))
		{
			menuOpen = true;
		}
		else if (screen.isKeyPressed((byte) 13))
		{
			GameScreen.currentState = backState;
		}
	}

	private void runCommand(String command)
	{
		if (book == null || HttpThread.status != 0)
		{
			return;
		}
		if (command.equals("阅读"))
		{
			// an issue with a licence is bought first, unless bought before (rms_bought)
			byte[] bought = ReaderUtils.loadRecord("rms_bought");
			String list = new StringBuffer(",").append(bought == null ? "" : new String(bought).trim()).append(",").toString();
			if (book.license != 0 && !"已购买".equals(book.statusLabel)
				&& list.indexOf(new StringBuffer(",").append(book.itemId).append(",").toString()) < 0)
			{
				ReaderUtils.getDisplay().setCurrent(new PurchaseConfirmForm(String.valueOf(book.itemId), book.coin));
			}
			else
			{
				// the downloaded issue opens at its first page in the reader (state 22)
				ReadingHistory.pageDirection = 11;
				NetworkRequester.connectWithUrl(book.downloadUrl, 1397);
			}
		}
		else if (command.equals("收藏"))
		{
			NetworkRequester.requestZineFavor(book.id, book.category);
		}
	}

	public final boolean handleTap(int x, int y)
	{
		if (menuOpen)
		{
			if (menu.selectAt(x, y) != -1)
			{
				return true;
			}
			menuOpen = false;
		}
		return false;
	}

	// A drag of dy pixels moves the text by whole lines.
	public final void scroll(int dy)
	{
		top -= dy / (ReaderUtils.uiFontHeight + 4);
		if (top > lines.length - 1)
		{
			top = lines.length - 1;
		}
		if (top < 0)
		{
			top = 0;
		}
	}
}
