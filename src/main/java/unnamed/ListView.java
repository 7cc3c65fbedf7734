package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One-line rows over a shared Vector, with a selected row and a pixel scroll offset. Also home
 * of forType, which picks the handler for an HTTP reply.
 */
public final class ListView {
    private Vector items;
    private int x, y, width, height;
    private int rowHeight;
    private int selected = 0;
    private int top = 0;
    private short textOffset = 0;

    public ListView(Vector items, int x, int y, int width, int height) {
        this.items = items;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        rowHeight = ReaderUtils.uiFontHeight + 8;
    }

    /**
     * The reply handler for a request type: the logins, the account check, the pay requests
     * (9001-9999) and the coin-balance requests (qt 1005, 2018-2022); other replies are read by
     * NetworkRequester.onReceive.
     */
    public static ByteSink forType(int type) {
        if (type == 4 || type == 5 || type == 8) {
            return new AutoLoginAction();
        }
        if (type == 6) {
            return new RegisterResponseHandler();
        }
        if (type > 9000 && type < 10000) {
            return new ReturnToMainHandler();
        }
        if (type >= 2018 && type <= 2022) {
            return new CoinBalanceHandler();
        }
        return new ByteSink();
    }

    public final int getSelectedIndex() {
        return selected;
    }

    public final void setSelectedIndex(int index) {
        selected = index;
        refresh();
    }

    /**
     * -1 when the list is empty.
     */
    public final int getFocusedIndex() {
        return items.isEmpty() ? -1 : selected;
    }

    public final void moveUp() {
        if (selected > 0) {
            selected--;
            textOffset = 0;
            showSelected();
        }
    }

    public final void moveDown() {
        if (selected < items.size() - 1) {
            selected++;
            textOffset = 0;
            showSelected();
        }
    }

    /**
     * Selects the row under the point; false when no row is there.
     */
    public final boolean handlePointer(int px, int py) {
        if (px < x || px >= x + width || py < y || py >= y + height) {
            return false;
        }
        int row = (py - y + top) / rowHeight;
        if (row >= items.size()) {
            return false;
        }
        if (row != selected) {
            selected = row;
            textOffset = 0;
        }
        showSelected();
        return true;
    }

    /**
     * Follows the content moving with a drag of dy pixels.
     */
    public final void scroll(int dy) {
        top -= dy;
        clampTop();
    }

    /**
     * Brings the selection and scroll position back into range after the Vector changed.
     */
    public final void refresh() {
        if (selected > items.size() - 1) {
            selected = items.size() - 1;
        }
        if (selected < 0) {
            selected = 0;
        }
        clampTop();
        showSelected();
    }

    private void clampTop() {
        int max = items.size() * rowHeight - height;
        if (top > max) {
            top = max;
        }
        if (top < 0) {
            top = 0;
        }
    }

    private void showSelected() {
        if (selected * rowHeight < top) {
            top = selected * rowHeight;
        } else if ((selected + 1) * rowHeight > top + height) {
            top = (selected + 1) * rowHeight - height;
        }
        clampTop();
    }

    public final void paint(Graphics g) {
        g.setClip(x, y, width, height);
        g.setFont(ReaderUtils.uiFont);
        int textY = (rowHeight - ReaderUtils.uiFontHeight) / 2;
        for (int i = top / rowHeight; i < items.size(); i++) {
            int rowY = y + i * rowHeight - top;
            if (rowY >= y + height) {
                break;
            }
            // Strings, or records whose toString() is their name.
            String label = String.valueOf(items.elementAt(i));
            if (label == null) {
                label = "";
            }
            if (i == selected) {
                ReaderUtils.fillRectColor(g, x, rowY, width, rowHeight, ReaderUtils.highlightColor);
                g.setColor(ReaderUtils.frameColor);
                textOffset = ReaderUtils.drawScrollingText(g, label, x + 4, rowY + textY, width - 12, textOffset);
                g.setClip(x, y, width, height);
            } else {
                g.setColor(ReaderUtils.accentColor);
                g.drawString(label, x + 4, rowY + textY, 20);
            }
            g.setColor(ReaderUtils.dividerColor);
            g.drawLine(x, rowY + rowHeight - 1, x + width, rowY + rowHeight - 1);
        }
        int total = items.size() * rowHeight;
        if (total > height) {
            ReaderUtils.drawScrollBar(g, x + width, y, height, top, height, total);
        }
        ReaderUtils.resetClip(g);
    }
}
