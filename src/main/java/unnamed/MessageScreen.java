package unnamed;

// State 30: return target of the magazine reader in detail mode (a mode no code sets). The empty page of FeaturedScreen.
public final class MessageScreen extends FeaturedScreen
{
}
