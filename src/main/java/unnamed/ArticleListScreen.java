package unnamed;

/**
 * Detail of a magazine issue (state 21), downloaded (1397) and read in the page reader (state
 * 22). setBook gives the issue and the reader mode, which decides where the reader returns.
 */
public final class ArticleListScreen extends RecipeScreen
{
	private BookItem2 issue;

	public final void setBook(BookItem2 item, int mode)
	{
		issue = item;
		GameScreen.instance.readerMenu.setTarget(item, mode);
	}

	public final void enter()
	{
		open(issue != null ? issue : ContentHolder.currentBook, 0);
	}

	final void runCommand(String command)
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
