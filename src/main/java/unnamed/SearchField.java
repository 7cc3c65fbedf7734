/*
 * A one-line input widget whose height is fixed by the UI font. paint draws a white field inset in
 * the widget, framed in a darker colour while selected, with the stored text shortened to fit
 * inside it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Input box of the search tab. Choosing it opens an InputDialog, which writes the text back.
 */
public final class SearchField extends Widget {
    private String text;

    public SearchField(String text) {
        this.text = text;
        height = ReaderUtils.uiFontHeight + 8;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void paint(Graphics g) {
        if (selected) {
            ReaderUtils.fillRectColor(g, x, y, width, height, ReaderUtils.highlightColor);
        }
        ReaderUtils.fillRectColor(g, x + 4, y + 2, width - 8, height - 4, 0xffffff);
        g.setColor(selected ? ReaderUtils.frameColor : ReaderUtils.dividerColor);
        // drawRect covers width + 1 pixels, so width - 9 and height - 5 frame exactly the width -
        // 8 by height - 4 box filled above.
        g.drawRect(x + 4, y + 2, width - 9, height - 5);
        if (text != null) {
            g.setColor(0);
            g.setFont(ReaderUtils.uiFont);
            g.drawString(ReaderUtils.ellipsize(text, width - 16, ReaderUtils.uiFont), x + 8, y + 4, 20);
        }
    }
}
