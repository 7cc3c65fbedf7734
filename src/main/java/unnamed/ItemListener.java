package unnamed;

/**
 * Told when a widget it owns is chosen.
 */
public interface ItemListener extends Panel {
    void onItemSelected(Widget w);
}
