package unnamed;

// State 31: no code enters it. The empty page of FeaturedScreen.
public final class MoreScreen extends FeaturedScreen
{
}
