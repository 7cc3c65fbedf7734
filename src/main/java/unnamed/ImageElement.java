package unnamed;

// A page child whose text ReaderMenu's optionPanel (a ScrollableText) shows.
public final class ImageElement extends BaseLayer {
}
