package unnamed;

/**
 * State 32 has no screen of its own; start reports that nothing was started, so GameScreen falls
 * back to the home screen.
 */
public final class NavigationScreen
{
	public final boolean start()
	{
		return false;
	}
}
