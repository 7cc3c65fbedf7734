package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Detail of a book (state 27; VideoPlayerScreen shows comics in 29, VideoListScreen novels in 28
 * and ArticleListScreen magazine issues in 21): the book's fields, read it (from its first page, or
 * where it was left), add it to the favourites, back to the screen it was opened from.
 */
public class RecipeScreen
{
	BookItem book;
	private String[] lines;
	// first line shown
	private int top;
	private OptionMenu menu = new OptionMenu(new String[] { "阅读", "收藏" }, ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight);
	private boolean menuOpen = false;
	private byte backState;

	public final void open(BookItem item, int line)
	{
		book = item;
		top = line;
		backState = GameScreen.instance.screenState;
		reload();
	}

	public void enter()
	{
		open(AppMain.currentBook, 0);
	}

	// Rebuilds the text, for instance after a purchase changed the book.
	public final void reload()
	{
		menuOpen = false;
		if (book == null)
		{
			lines = new String[0];
			return;
		}
		Vector text = new Vector();
		addHead(text);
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

	// The lines above the price: the name and the author.
	void addHead(Vector text)
	{
		text.addElement(new StringBuffer("书名：").append(book.name).toString());
		if (book.author != null)
		{
			text.addElement(new StringBuffer("作者：").append(book.author).toString());
		}
	}

	public final void draw(Graphics g)
	{
		ReaderUtils.drawContentArea(g);
		g.setFont(ReaderUtils.uiFont);
		int y = drawTop(g, ReaderUtils.topBarHeight + 5);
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

	// Sets the text's colour and draws what stands above the text from y (nothing here); gives the text's top.
	int drawTop(Graphics g, int y)
	{
		g.setColor(ReaderUtils.accentColor);
		return y;
	}

	public final void update()
	{
		NetworkRequester.onReceive();
		if (NetworkRequester.viewState == 1 || replied())
		{
			return;
		}
		NetworkRequester.viewState = 0;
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

	// Handles a reply this screen waits for (none here); true when it has taken this frame.
	boolean replied()
	{
		return false;
	}

	void runCommand(String command)
	{
		if (book == null || HttpThread.status != 0)
		{
			return;
		}
		if (command.equals("阅读"))
		{
			// a book read before opens at the place it was left, others at their first page of chapters
			// (or of comic pages)
			ReadingHistory history = ReadingHistory.getInstance();
			history.recordId = book.id;
			history.url = book.name;
			if (!history.resume(book.id))
			{
				history.loadPage(1);
			}
		}
		else if (command.equals("收藏"))
		{
			NetworkRequester.requestFavorAdd(AppMain.listType, book.id);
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
		if (lines == null || top > lines.length - 1)
		{
			top = lines == null ? 0 : lines.length - 1;
		}
		if (top < 0)
		{
			top = 0;
		}
	}
}
