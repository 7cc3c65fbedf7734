package unnamed;

/**
 * Detail of a comic (state 29): as the book detail, its reading opens the comic's picture pages
 * (4114, then PageJumpScreen).
 */
public final class VideoPlayerScreen extends RecipeScreen
{
	void runCommand(String command)
	{
		// a comic opens at its first picture
		ReadingHistory.getInstance().lastOffset = 0;
		super.runCommand(command);
	}
}
