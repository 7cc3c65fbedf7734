package unnamed;

// A page child whose text ReaderMenu's SidePanel shows.
public final class ComposeLayer extends BaseLayer {
}
