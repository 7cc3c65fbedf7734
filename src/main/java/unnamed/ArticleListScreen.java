package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Detail of a magazine issue (state 21): its cover (1398) over its fields. An issue picked from a
 * list (a zine row) first gets its detail (1307). "阅读" downloads the issue (1397), which opens at
 * its first page in the page reader (state 22). setBook gives the issue and the reader mode, which
 * decides where the reader returns.
 */
public final class ArticleListScreen extends RecipeScreen
{
	private int mode;
	// the reply awaited: 1 the detail, 2 the cover
	private int waiting;

	public final void setBook(BookItem item, int mode)
	{
		book = item;
		this.mode = mode;
		GameScreen.instance.readerMenu.setTarget(item, mode);
	}

	public final void enter()
	{
		ContentHolder.coverImage = null;
		open(book, 0);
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

	void addHead(Vector text)
	{
		text.addElement(new StringBuffer("刊名：").append(book.name).toString());
	}

	// the cover over the fields
	int drawTop(Graphics g, int y)
	{
		g.setColor(ReaderUtils.accentColor);
		if (ContentHolder.coverImage == null)
		{
			return y;
		}
		g.drawImage(ContentHolder.coverImage, ReaderUtils.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
		return y + ContentHolder.coverImage.getHeight() + 5;
	}

	boolean replied()
	{
		// the detail replaces the list row, then its cover is fetched
		if (NetworkRequester.viewState == 5 && waiting == 1)
		{
			NetworkRequester.viewState = 0;
			setBook(ContentHolder.currentBook, mode);
			reload();
			loadCover();
			return true;
		}
		if (NetworkRequester.viewState != 0)
		{
			waiting = 0;
		}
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
}
