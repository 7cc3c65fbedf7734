package unnamed;

// State 37: no code enters it. The empty page of FeaturedScreen.
public final class ContentScreen extends FeaturedScreen
{
}
