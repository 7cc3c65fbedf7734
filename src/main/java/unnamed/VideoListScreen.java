package unnamed;

/**
 * Detail of a novel (state 28). GameScreen has no entry step for 28, so openPage is its entry.
 */
public final class VideoListScreen extends RecipeScreen
{
	public final void openPage(BookItem item, int line)
	{
		open(item, line);
	}
}
