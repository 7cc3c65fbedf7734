/*
 * A one-line list row widget that paints its text over a highlight when selected and draws a
 * divider along its bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Widget {
	
	private String hint;
	private int paddingX = 2;
	private int paddingY = 2;
	
	private String text = "";
	private String subtext = "";
	private byte alignment = 0;
	
	public TextItem(String text) {
		this.text = text;
		// Height is the font height plus padding above and below; a 16-pixel font gives 20.
		height = ReaderUtils.uiFontHeight + (paddingY << 1);
	}
	
	public final void paint(Graphics g) {
		if (selected) {
			g.setColor(ReaderUtils.highlightColor);
			g.fillRect(x, y, width, height);
		}
		
		if (text != null) {
			g.setFont(ReaderUtils.uiFont);
			if (selected) {
				g.setColor(ReaderUtils.frameColor);
			} else {
				g.setColor(ReaderUtils.accentColor);
			}
			
			if (alignment == 0) {
				// Anchor 20 is Graphics.TOP|LEFT, and the vertical offset centers the font line
				// within the row.
				g.drawString(text, paddingX + x, y + (getHeight() - ReaderUtils.uiFontHeight) / 2, 20);
			} else if (alignment == 1) {
				// The text end is placed at width, measured from zero rather than from x.
				g.drawString(text, 
						width - ReaderUtils.textWidth(text), 
						y + (getHeight() - ReaderUtils.uiFontHeight) / 2, 20);
			}
		}
		
		g.setColor(ReaderUtils.dividerColor);
		g.drawLine(x, y + height, x + width, y + height);
	}
	
	public final String getHint() {
		return hint;
	}
	
	public final void setHint(String hint) {
		this.hint = hint;
	}
	
	/**
	 * Sets right alignment whatever the argument is.
	 */
	public final void setRightAligned(byte align) {
		alignment = 1;
	}
	
	public final String getSubtext() {
		return subtext;
	}
	
	public final void setSubtext(String subtext) {
		this.subtext = subtext;
	}
}
