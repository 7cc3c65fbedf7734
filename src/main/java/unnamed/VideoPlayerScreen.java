package unnamed;

/**
 * Detail of a comic (state 29).
 */
public final class VideoPlayerScreen extends RecipeScreen
{
}
