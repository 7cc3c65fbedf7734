/*
 * A pop-up menu of text items stacked upward from a given y, plus a static helper that XORs byte
 * arrays with an int key. The constructor places the top edge so the block ends at scrollPosition.
 * drawMenu paints a frame, a background and a cursor bar on selectedIndex, then the item texts.
 * selectAt maps a pointer position back to an item index and selects that item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionMenu
{

    public OptionMenu()
    {
    }

    public static byte[] xorBytes(byte[] b, int key, int offset)
        {
            // A zero key, a null array or a zero offset leaves the input as it is; otherwise the
            // array is changed in place and also returned.
            if(key == 0 || b == null || offset == 0)
                return b;
            int temp = key;
            int l = b.length;
            byte kv[] = ByteReader.intToBytes(temp);
            // Only whole 4-byte groups are XORed; e.g. a 10-byte array has bytes 0 to 7 changed
            // and its last 2 kept.
            int loop = l - l % 4;
            for(int i = 0; i < loop; i+=4)
            {
                // Each group takes the key bytes in reverse array order, kv[3] first.
                b[i] ^= kv[3];
                b[i + 1] ^= kv[2];
                b[i + 2] ^= kv[1];
                b[i + 3] ^= kv[0];
            }

            return b;
        }

    /**
     * Stored as a byte, so indexes above 127 wrap to negative values.
     */
    private byte selectedIndex;
    private String items[];
    private Image cursorImage;
    private Image headerImage;
    private Image frameImage;
    private int y, padding, hitWidth;


    public int getItemCount()
    {
        return items.length;
    }

    public OptionMenu(String items[], int scrollPosition)
    {
    	padding = 8;
    	hitWidth = ReaderUtils.screenWidth / 2;
        this.items = items;
        
        // Each row is font height plus 4, with padding above and below; e.g. 3 items, font 14 and
        // scrollPosition 300 give 300 - 16 - 54 = 230.
        y = scrollPosition - (padding << 1) - items.length * (ReaderUtils.uiFontHeight + 4);

        new StringBuffer("Length: ").append(this.items.length).toString();
        new StringBuffer("Item Heigth: ").append(ReaderUtils.uiFontHeight).append(4).toString();
        new StringBuffer("[Menu] this.y = ").append(y).append(" y=").append(scrollPosition).toString();
        new StringBuffer("[Screen Height: ]").append(ReaderUtils.screenHeight).toString();
    }

    public void drawMenu(Graphics g)
    {
        try
        {
            // The images are rebuilt on each call at the current font height, 130 pixels wide; the
            // frame is one pixel wider than the background.
            cursorImage = ReaderUtils.createSolidImage(130, ReaderUtils.uiFontHeight + 2, Theme.borderColor);
            frameImage = ReaderUtils.createSolidImage(131, (padding << 1) + items.length * (ReaderUtils.uiFontHeight + 4), Theme.altTextColor);
            headerImage = ReaderUtils.createSolidImage(130, (padding << 1) + items.length * (ReaderUtils.uiFontHeight + 4), Theme.textColor);
        }
        catch(Exception e) { }

        // frame is shifted up a pixel
        ReaderUtils.drawImageAligned(g, frameImage, 0, y - 1);
        ReaderUtils.drawImageAligned(g, headerImage, 0, y);
        // The cursor sits on the selected row, using the same row step as the text.
        ReaderUtils.drawImageAligned(g, cursorImage, 0, y + padding + selectedIndex * (ReaderUtils.uiFontHeight + 4));
        for(int i = 0; i < items.length; i++)
        {
            if(i == selectedIndex)
                g.setColor(Theme.shadowColor);
            else
                g.setColor(Theme.altBgColor);
            // Text sits 2 pixels below the row top, inside the cursor bar, which is font height
            // plus 2 tall.
            int textY = y + padding + i * (ReaderUtils.uiFontHeight + 4) + 2;
            ReaderUtils.drawText(g, items[i], 4, textY);
        }
    }
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = (byte)index;
    }



    /**
     * Returns the text of the selected menu item.
     * @return text of the selected menu item
     */
    public String getSelectedItem()
    {
        return items[selectedIndex];
    }

    public int selectAt(int x, int y)
    {
    	new StringBuffer("pointerPressed=").append(x).append(" ").append(y).toString();
        // A hit needs x strictly between 4 and 4 + half the screen width, and y strictly inside a
        // row's text band; the 4-pixel gaps between rows hit nothing and give -1.
        for(int i = 0; i < items.length; i++)
            if(x > 4 && x < 4 + hitWidth && y > this.y + padding + i * (ReaderUtils.uiFontHeight + 4) + 2 && y < this.y + padding + i * (ReaderUtils.uiFontHeight + 4) + 2 + ReaderUtils.uiFontHeight)
            {
            	selectedIndex = (byte)i;
                return i;
            }

        return -1;
    }

}
