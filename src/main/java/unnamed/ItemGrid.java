/*
 * Lays out items as a three-column grid of square icons cut from one horizontal strip image,
 * optionally with a label under each, showing three rows at a time. The constructor derives cell
 * and margin sizes once, and paint uses them. The navigation methods change the selected index and
 * then call scrollToSelection. scrollTop is either originY (top view) or one rowHeight above it
 * (scrolled view). The static helpers percent-decode a string and decode its bytes as UTF-8.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemGrid
{
	private String[] labels;
	private Image image;
	private int count;
	private int originX;
	private int originY;
	private int gridWidth;
	private int gridHeight;
	private int scrollTop;
	private int cellWidth;
	private int rowHeight;
	private int columns;
	private int rows;
	private int imageSize;
	private int imageTopMargin;
	private int imageLeftMargin;
	private int selected;
	private boolean showLabels;

	// left is not used; the grid always starts at x = 0
	public ItemGrid(String[] labels, String imagePath, int left, int top, int width, int height, boolean showLabels)
	{
		this.columns = 3;
		this.rows = 3;
		this.showLabels = false;
		this.labels = labels;
		this.count = labels.length;
		this.originX = 0;
		this.originY = top;
		this.gridWidth = width;
		this.gridHeight = height;
		this.showLabels = showLabels;
		this.scrollTop = top;
		// rows is count divided by three, rounded up: count 7 gives q 2 and d 1, so 3 rows.
		int d = this.count % this.columns;
		int q = this.count / this.columns;
		this.rows = d == 0 ? q : (q + 1);
		this.cellWidth = width / this.columns;
		// The row height splits the viewport into three rows whatever the item count.
		this.rowHeight = height / 3;
		this.image = ReaderUtils.loadImage(imagePath);
		this.imageSize = this.image.getHeight();
		// With labels, 20 pixels are kept for text. For rowHeight 80 and imageSize 40, the top
		// margin is (80-40-20)/2 = 10 with labels and 20 without.
		this.imageTopMargin = showLabels
			? ((this.rowHeight - this.imageSize - 20) / 2) : ((this.rowHeight - this.imageSize) / 2);
		this.imageLeftMargin = (this.cellWidth - this.imageSize) / 2;
		// Starts on the middle of the first nine items: count 9 gives 4, count 4 gives 2.
		this.selected = Math.min(9, this.count) / 2;
	}

	public final void paint(Graphics g)
	{
		g.setClip(this.originX, this.originY, this.gridWidth, this.gridHeight);
		ReaderUtils.fillRectColor(g, this.originX, this.originY, this.gridWidth, this.gridHeight, ReaderUtils.pressColor);
		g.setColor(0);
		int row = 0;
		int col = 0;
		int yMargin = 10;
		// The highlight is inset 10 pixels top and bottom, and not inset when a row is too short
		// for the icon plus a line of text.
		if (this.rowHeight - 20 < this.imageSize + ReaderUtils.readerFontHeight - 10)
		{
			yMargin = 0;
		}
		for (int i = 0; i < this.count; ++i)
		{
			// The top view draws rows 0 to 2. The scrolled view skips row 0, which now sits above
			// the clip.
			if ((this.scrollTop == this.originY && row < 3) || (this.scrollTop != this.originY && row > 0))
			{
				if (i == this.selected)
				{
					if (this.showLabels)
					{
						ReaderUtils.fillRectColor(g, this.originX + col * this.cellWidth + 5, this.scrollTop + row * this.rowHeight + yMargin, this.cellWidth - 10,
							this.rowHeight - (yMargin << 1), Theme.bgColor);
						g.setColor(0);
					}
					else
					{
						// Without labels, the highlight reaches half the icon margin beyond the
						// icon on each side.
						ReaderUtils.fillRectColor(g, this.originX + col * this.cellWidth + this.imageLeftMargin / 2, this.scrollTop + row * this.rowHeight + this.imageTopMargin / 2,
							this.cellWidth - this.imageLeftMargin, this.rowHeight - this.imageTopMargin, Theme.bgColor);
					}
				}
				// The source x of i * imageSize picks the i-th icon from the strip.
				ReaderUtils.drawImageClipped(g, this.image, this.originX + col * this.cellWidth + this.imageLeftMargin,
					this.scrollTop + row * this.rowHeight + this.imageTopMargin, i * this.imageSize, 0, this.imageSize, this.imageSize);
				if (this.showLabels)
				{
					// Anchor 17 is HCENTER|TOP, so the label is centred in its cell, starting 2
					// pixels above the icon's bottom edge.
					g.drawString(this.labels[i], this.originX + col * this.cellWidth + this.cellWidth / 2, this.scrollTop + row * this.rowHeight + this.imageTopMargin
						+ this.imageSize - 2, 17);
				}
			}
			if (++col == this.columns)
			{
				col = 0;
				++row;
			}
		}
		// The scroll bar appears only for more than nine items. Its fifth argument is 0 in the top
		// view and 1 when scrolled.
		if (this.count > 9)
		{
			if (this.scrollTop == this.originY)
			{
				ReaderUtils.drawScrollBar(g, this.originX + this.gridWidth, this.originY, this.gridHeight, 0, 3, 4);
			}
			else
			{
				ReaderUtils.drawScrollBar(g, this.originX + this.gridWidth, this.originY, this.gridHeight, 1, 3, 4);
			}
		}
	}

	public final int getSelected()
	{
		return this.selected;
	}

	public final void setSelected(int index)
	{
		this.selected = index;
	}

	public final boolean selectAt(int x, int y)
	{
		boolean used = false;
		if (AppMain.containsPoint(this.originX, this.originY, this.gridWidth, this.gridHeight, x, y))
		{
			// With cellWidth 80 and rowHeight 60, a tap at (170, originY+70) gives col 2 and row
			// 1, so idx 5, or 8 when scrolled. A tap on an empty cell past count returns false.
			int col = (x - this.originX) / this.cellWidth;
			int row = (y - this.originY) / this.rowHeight;
			int idx = row * this.columns + col;
			if (this.scrollTop < this.originY)
			{
				idx += this.columns;
			}
			if (idx < this.count)
			{
				this.selected = idx;
				used = true;
			}
		}
		return used;
	}

	public final void moveUp()
	{
		// Leaving the top row wraps to the same column of the last row, clamped to the last item:
		// with count 7, selected 1 becomes -2, then 7, then 6.
		this.selected -= this.columns;
		if (this.selected < 0)
		{
			this.selected += this.rows * this.columns;
			if (this.selected > this.count - 1)
			{
				this.selected = this.count - 1;
			}
		}
		this.scrollToSelection();
	}

	public final void moveDown()
	{
		int row = this.selected / this.columns;
		this.selected += this.columns;
		// With count 7, selected 5 in row 1 overshoots and moves to 6. Selected 6 in the last row
		// goes to 9, then wraps to 0.
		if (this.selected > this.count - 1)
		{
			if (row < this.rows - 1)
			{
				this.selected = this.count - 1;
			}
			else
			{
				this.selected -= this.rows * this.columns;
			}
		}
		this.scrollToSelection();
	}

	public final void previous()
	{
		// previous and next wrap around both ends.
		this.selected = this.selected > 0 ? this.selected - 1 : this.count - 1;
		this.scrollToSelection();
	}

	public final void next()
	{
		this.selected = this.selected < this.count - 1 ? this.selected + 1 : 0;
		this.scrollToSelection();
	}

	private void scrollToSelection()
	{
		int row = this.selected / this.columns;
		// Scrolls down one row when the selection reaches row 3 in the top view, and back when it
		// returns to row 0.
		if (this.scrollTop == this.originY && row >= 3)
		{
			this.scrollTop -= this.rowHeight;
		}
		else if (this.scrollTop < this.originY && row == 0)
		{
			this.scrollTop += this.rowHeight;
		}
	}

	public final void scrollBy(int pixels)
	{
		// Drags shorter than 20 pixels are ignored. A downward drag returns to the top view, and
		// an upward drag scrolls only from the top view when there are more than nine items.
		if (pixels > 20)
		{
			if (this.scrollTop < this.originY)
			{
				this.scrollTop += this.rowHeight;
				this.moveUp();
			}
		}
		else if (pixels < -20 && this.originY == this.scrollTop && this.count > 9)
		{
			this.scrollTop -= this.rowHeight;
			this.moveDown();
		}
	}

	public ItemGrid()
	{
	}

	public static String decodePercent(String s)
	{
		char[] c = s.toCharArray();
		int i = 0;
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream os = null;
		try
		{
			os = new DataOutputStream(bs);
			while (i < c.length)
			{
				int a = c[i++];
				// Code 37 is '%'. The two hex digits after it become one byte, so "%C3%A9" yields
				// bytes 0xC3 and 0xA9. A short or non-hex escape throws, and the method returns
				// null.
				if (a == 37)
				{
					StringBuffer ch = new StringBuffer();
					char d1 = c[i++];
					char d2 = c[i++];
					ch.append(d1).append(d2);
					a = Integer.valueOf(ch.toString(), 16).intValue();
				}
				// writeByte keeps only the low 8 bits, so characters above 0xFF lose their high
				// bits.
				os.writeByte(a);
			}
			os.flush();
			bs.flush();
			byte[] result = bs.toByteArray();
			return decodeUtf8(result, 0, result.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (os != null)
				{
					os.close();
				}
				bs.close();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	// Decodes from index 0; offset is not used.
	public static String decodeUtf8(byte[] bytes, int offset, int length)
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0, lim = length + 0; i < lim; ++i)
		{
			char c;
			// The lead byte's high bits set the sequence length, and i advances inside each
			// expression to take the continuation bytes. For example, 0xC3 0xA9 gives (3<<6)|0x29
			// = 0xE9.
			if ((bytes[i] & 0x80) == 0)
			{
				c = (char) bytes[i];
			}
			else if ((bytes[i] & 0xe0) == 192)
			{
				c = (char) (((bytes[i++] & 0x1f) << 6) | (bytes[i] & 0x3f));
			}
			else if ((bytes[i] & 0xf0) == 224)
			{
				c = (char) (((bytes[i++] & 0xf) << 12) | ((bytes[i++] & 0x3f) << 6) | (bytes[i] & 0x3f));
			}
			else if ((bytes[i] & 0xf8) == 240)
			{
				// a code point above U+FFFF becomes a surrogate pair
				int code = ((bytes[i++] & 0x7) << 18) | ((bytes[i++] & 0x3f) << 12) | ((bytes[i++] & 0x3f) << 6) | (bytes[i] & 0x3f);
				// 0xD7C0 + (code >> 10) equals 0xD800 + ((code - 0x10000) >> 10). For 0x1F600 this
				// gives 0xD83D, and the low half is 0xDE00.
				sb.append((char) (0xd7c0 + (code >> 10)));
				c = (char) (0xdc00 | (code & 0x3ff));
			}
			else
			{
				// A byte that is not a valid lead byte becomes '?'.
				c = '?';
			}
			sb.append(c);
		}

		return sb.toString();
	}
}
