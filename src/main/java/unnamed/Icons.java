/*
 * Holds one static Image field, itemIcon, shared across the program.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons {
    public static Image itemIcon;
}
