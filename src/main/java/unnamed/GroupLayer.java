package unnamed;

import javax.microedition.lcdui.Image;

// A page child whose picture ReaderMenu's ContentPanel shows.
public final class GroupLayer extends BaseLayer {
    public Image image;
}
