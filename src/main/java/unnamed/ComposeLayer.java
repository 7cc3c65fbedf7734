package unnamed;

// A page child whose text ReaderMenu's infoPanel (a ScrollableText) shows.
public final class ComposeLayer extends BaseLayer {
}
