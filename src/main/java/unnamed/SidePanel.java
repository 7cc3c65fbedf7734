package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling panel for a ComposeLayer's text; it scrolls and pages like ScrollableText.
 */
public final class SidePanel {
    private ScrollableText text;

    public SidePanel(int x, int y, int width, int height) {
        text = new ScrollableText(x, y, width, height);
    }

    public final void setContent(ComposeLayer layer) {
        text.setContent(layer);
    }

    public final boolean isVisible() {
        return text.isVisible();
    }

    public final void setVisible(boolean visible) {
        text.setVisible(visible);
    }

    public final void paint(Graphics g) {
        text.paint(g);
    }

    public final void pointerPressed(int px, int py) {
        text.pointerPressed(px, py);
    }

    public final void reset() {
        text.resetScroll();
    }

    public final void scrollBy(int amount) {
        text.scrollBy(amount);
    }

    public final void updateScroll() {
        text.updateScroll();
    }
}
