package unnamed;

// A page child whose text ReaderMenu's ScrollableText shows.
public final class ImageElement extends BaseLayer {
}
