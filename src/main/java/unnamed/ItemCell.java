/*
 * Draws one list row for a BookItem: a highlight when selected, an icon centred vertically at a
 * left pad, the item's name plus suffix, and a divider along the bottom edge. Row height is fixed
 * in the constructor from font metrics, while position, width and selection come from Widget.
 * Selected rows draw text through ReaderUtils.drawScrollingText, and the returned offset is kept
 * so each repaint carries on the scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemCell extends Widget {
    private int leftPad = 5;
    private int textX = 5;
    private int gap = 5;
    private int textY = 0;
    private short scrollOffset = 0;
    private BookItem item = null;

    public ItemCell() {
        int cellHeight = 10 + ReaderUtils.uiFontHeight;
        // pad is always 5, so height is readerFontHeight + 10; with reader and UI fonts 16 and 12
        // pixels high, height is 26 and textY is 7.
        byte pad = (byte) ((cellHeight - ReaderUtils.uiFontHeight) / 2);
        this.height = pad + ReaderUtils.readerFontHeight + pad;
        this.textY = (this.height - ReaderUtils.uiFontHeight) / 2;
    }

    public final void paint(Graphics g) {
        int cellW = this.width;
        if (this.selected) {
            g.setColor(ReaderUtils.highlightColor);
            int cellH = this.height;
            g.fillRect(this.x, this.y, cellW, cellH);
        }
        int imgH = Icons.itemIcon.getHeight();
        int cellH2 = this.height;
        int imgY = this.y + ((cellH2 - imgH) / 2);
        int imgX = this.x + this.leftPad;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(Icons.itemIcon, imgX, imgY, 20);
        int imgW = Icons.itemIcon.getWidth();
        // Text x is recomputed on every paint from the icon width and stored in textX, which the
        // scroll width below depends on.
        int newX = this.leftPad + imgW + this.gap;
        this.textX = newX;
        g.setFont(ReaderUtils.uiFont);
        // A row with a null name shows only the icon and the divider.
        if (this.item.name != null) {
            int textWidth;
            if (this.selected) {
                g.setColor(ReaderUtils.frameColor);
                StringBuffer textBuf = new StringBuffer(String.valueOf(this.item.name));
                String textVal = textBuf.append(this.item.nameSuffix).toString();
                int textLeft = this.x + newX;
                int textTop = this.y + this.textY;
                // Leaves 6 pixels clear at the right edge for the scrolling text.
                textWidth = (this.width - this.textX) - 6;
                this.scrollOffset = ReaderUtils.drawScrollingText(g, textVal, textLeft, textTop, textWidth, this.scrollOffset);
            } else {
                g.setColor(ReaderUtils.accentColor);
                StringBuffer textBuf2 = new StringBuffer(String.valueOf(this.item.name));
                String textVal2 = textBuf2.append(this.item.nameSuffix).toString();
                int textLeft2 = this.x + newX;
                int textTop2 = this.y + this.textY;
                int anchor = 0;
                // MIDP treats anchor 0 as TOP | LEFT, the same placement as the scrolling path.
                g.drawString(textVal2, textLeft2, textTop2, anchor);
            }
        }
        g.setColor(ReaderUtils.dividerColor);
        int bottom = this.y + this.height - 1;
        int right = this.x + this.width;
        g.drawLine(this.x, bottom, right, bottom);
    }

    public final BookItem getItem() {
        return this.item;
    }

    public final void setItem(BookItem book) {
        this.item = book;
    }
}
