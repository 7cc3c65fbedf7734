/*
 * Draws one list row: a shared icon at the left, the record's text beside it, and a divider line
 * under the row. A selected row is filled with the highlight color and its text scrolls, keeping
 * the offset returned by drawScrollingText between paints. Unselected rows always draw their text
 * from offset zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageListItem extends Widget
{
    private ParsedRecord content;
    /**
     * Text starts 2 pixels past the icon's right edge, since the icon is drawn at x + 2.
     */
    private static int textOffset = 4 + KeyState.icon.getWidth();
    private int textY;
    private short scrollOffset;
    
    public ImageListItem()
    {
    	textY = 0;
        scrollOffset = 0;
    }

    public ImageListItem(ParsedRecord item)
    {
        textY = 0;
        scrollOffset = 0;
    	content = item;
    	// The row fits the taller of the font and the icon plus a 4-pixel gap; e.g. font 14 and
    	// icon 16 give 20, and textY = (20 - 14) / 2 = 3 centers the text.
    	height = Math.max(ReaderUtils.uiFontHeight, KeyState.icon.getHeight()) + 4;
    	KeyState.rowHeight = height; // share the row height
    	textY = (height - ReaderUtils.uiFontHeight) / 2;
       
    }

    public final void paint(Graphics g)
    {
        if(selected)
        {
            ReaderUtils.fillRectColor(g, x, y, width, height, ReaderUtils.highlightColor);
            g.setColor(ReaderUtils.frameColor);
            scrollOffset = ReaderUtils.drawScrollingText(g, content.text, x + textOffset, y + textY, width - textOffset, scrollOffset);
        } else
        {
            g.setColor(ReaderUtils.accentColor);
            ReaderUtils.drawScrollingText(g, content.text, x + textOffset, y + textY, width - textOffset, (short)0);
        }
        g.drawImage(KeyState.icon, x + 2, y + 2, 0x14);
        g.setColor(ReaderUtils.dividerColor);
        g.drawLine(x, y + height, x + width, y + height);
    }

    public final ParsedRecord getItem()
    {
        return content;
    }
}
