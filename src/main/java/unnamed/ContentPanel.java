/*
 * Paints a fixed rectangle as a white panel with the current GroupLayer's picture centred in it,
 * only while setVisible(true) has been called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a GroupLayer's picture centred over the page area. It takes no input.
 */
public final class ContentPanel {
    private int x, y, width, height;
    private boolean visible = false;
    private GroupLayer content;

    public ContentPanel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setContent(GroupLayer layer) {
        content = layer;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // The clip keeps the fill and any larger picture inside the panel; resetClip afterwards
        // lets later drawing use the whole screen.
        g.setClip(x, y, width, height);
        ReaderUtils.fillRectColor(g, x, y, width, height, 0xffffff);
        if (content != null && content.image != null) {
            // Anchor 3 is HCENTER | VCENTER.
            g.drawImage(content.image, x + width / 2, y + height / 2, 3);
        }
        ReaderUtils.resetClip(g);
    }
}
