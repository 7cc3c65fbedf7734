/*
 * A tab widget whose box is set in the constructor. paint fills it with the highlight or scroll
 * colour, draws the label in a matching contrast colour, then outlines it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One tab of a screen's tab row: the label centred, highlighted while selected.
 */
public final class TabButton extends Widget {
    private String label;

    public TabButton(int x, int y, int width, int height, String label) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.label = label;
    }

    public final void paint(Graphics g) {
        if (selected) {
            ReaderUtils.fillRectColor(g, x, y, width, height, ReaderUtils.highlightColor);
            g.setColor(ReaderUtils.frameColor);
        } else {
            ReaderUtils.fillRectColor(g, x, y, width, height, Theme.scrollColor);
            g.setColor(ReaderUtils.accentColor);
        }
        g.setFont(ReaderUtils.uiFont);
        // Anchor 17 is TOP | HCENTER.
        g.drawString(label, x + width / 2, y + (height - ReaderUtils.uiFontHeight) / 2, 17);
        g.setColor(ReaderUtils.dividerColor);
        // width - 1 and height - 1 keep the outline on the tab's own last pixels.
        g.drawRect(x, y, width - 1, height - 1);
    }
}
