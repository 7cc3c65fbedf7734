package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shared flags and the list-row icon.
 */
public final class KeyState {
    public static int code;
    public static int payStatus;
    public static boolean returnPending;
    /** Loaded by Bootstrap, before ImageListItem reads its size. */
    public static Image icon;
    /** Height of the last ImageListItem row built; also the drag step that scrolls the lists. */
    public static int rowHeight;
}
