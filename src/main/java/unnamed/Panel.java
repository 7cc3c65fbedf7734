package unnamed;

/**
 * Marker for the screens and panels that own widgets.
 */
public interface Panel {
}
