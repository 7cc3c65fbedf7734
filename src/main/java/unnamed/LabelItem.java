package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A hot search keyword; choosing it searches for its text.
 */
public final class LabelItem extends Widget {
    private String text;

    public LabelItem(String text) {
        this.text = text;
        height = ReaderUtils.uiFontHeight + 4;
    }

    public final String getText() {
        return text;
    }

    public final void paint(Graphics g) {
        paintRow(g, this, text, 4);
    }

    /**
     * Paints a one-line row as TextItem does: highlight, text at textX, divider below.
     */
    static void paintRow(Graphics g, Widget w, String text, int textX) {
        if (w.selected) {
            ReaderUtils.fillRectColor(g, w.x, w.y, w.width, w.height, ReaderUtils.highlightColor);
            g.setColor(ReaderUtils.frameColor);
        } else {
            g.setColor(ReaderUtils.accentColor);
        }
        if (text != null) {
            g.setFont(ReaderUtils.uiFont);
            g.drawString(text, w.x + textX, w.y + (w.height - ReaderUtils.uiFontHeight) / 2, 20);
        }
        g.setColor(ReaderUtils.dividerColor);
        g.drawLine(w.x, w.y + w.height, w.x + w.width, w.y + w.height);
    }
}
