package unnamed;

// State 25: no code enters it. The empty page of FeaturedScreen.
public final class FeedbackScreen extends FeaturedScreen
{
}
