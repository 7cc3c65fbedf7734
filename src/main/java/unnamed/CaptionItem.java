package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A caption, or a button when it has an owner to tell.
 */
public final class CaptionItem extends Widget {
    private String text;

    public CaptionItem(String text) {
        this.text = text;
        height = ReaderUtils.uiFontHeight + 4;
    }

    public final String getText() {
        return text;
    }

    public final void paint(Graphics g) {
        LabelItem.paintRow(g, this, text, 6);
        if (getOwner() != null && text != null) {
            // A button gets a frame round its text.
            g.setColor(ReaderUtils.accentColor);
            g.drawRect(x + 2, y + 1, ReaderUtils.textWidth(text) + 7, height - 3);
        }
    }
}
