/*
 * Paints one list row for a category or a book; the accessor for the other kind returns null. A
 * selected row is highlighted and its name scrolls, with the scroll position kept between paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A category or title row: the item icon, then the name, which scrolls while selected.
 */
public final class FavoriteItem extends Widget {
    private BookCategory category;
    private BookItem book;
    private String name;
    private short scrollOffset = 0;

    public FavoriteItem(BookCategory category) {
        this.category = category;
        name = category.name;
        // The row leaves 5 px above and below the text.
        height = ReaderUtils.uiFontHeight + 10;
    }

    public FavoriteItem(BookItem book) {
        this.book = book;
        name = book.name;
        height = ReaderUtils.uiFontHeight + 10;
    }

    public final BookCategory getCategory() {
        return category;
    }

    public final BookItem getBook() {
        return book;
    }

    public final void paint(Graphics g) {
        if (selected) {
            ReaderUtils.fillRectColor(g, x, y, width, height, ReaderUtils.highlightColor);
        }
        // Anchor 20 is TOP|LEFT. The icon is centred vertically in the row.
        g.drawImage(Icons.itemIcon, x + 5, y + (height - Icons.itemIcon.getHeight()) / 2, 20);
        int textX = x + 10 + Icons.itemIcon.getWidth();
        int textY = y + (height - ReaderUtils.uiFontHeight) / 2;
        if (name != null) {
            g.setFont(ReaderUtils.uiFont);
            if (selected) {
                g.setColor(ReaderUtils.frameColor);
                // The name may use the width up to 6 px before the row's right edge. The returned
                // offset is stored so that the next paint carries on the scroll.
                scrollOffset = ReaderUtils.drawScrollingText(g, name, textX, textY, x + width - textX - 6, scrollOffset);
            } else {
                g.setColor(ReaderUtils.accentColor);
                g.drawString(name, textX, textY, 20);
            }
        }
        g.setColor(ReaderUtils.dividerColor);
        g.drawLine(x, y + height, x + width, y + height);
    }
}
