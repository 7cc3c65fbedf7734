package unnamed;

/**
 * Issue list of one magazine (AppMain.bookList, ContentHolder.listSource 2), shown by the same
 * paged list as the search results. selectedId is the magazine whose issues are listed.
 */
public final class Config extends HistoryScreen
{
	public static int selectedId;

	public final void enter()
	{
		enter("往期杂志");
	}
}
