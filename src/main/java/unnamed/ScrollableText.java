/*
 * An overlay that wraps a layer's text into lines and draws them in a clipped white box with
 * 10-pixel margins at top and bottom, beside a SettingsMenu used as the scrollbar. setContent
 * builds the lines, contentHeight and the thumb size. updateScroll polls key state and moves one
 * line, pointerPressed pages by scrollLines, and scrollBy moves by a drag distance. Each scroll
 * path moves textY (the top of the first line) and textBottom together, clamps to the top position
 * y + 10 or a bottom position, and moves the thumb by the scrolled share of contentHeight.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableText extends Overlay
{
	private Font font;
	private int baseOffset;
	private SettingsMenu scrollBar;
	/**
	 * The scroll methods keep textBottom equal to textY + contentHeight.
	 */
	private int textY, contentHeight, lineSpacing, wrapWidth, textBottom, scrollLines, scrollDelta;
	private String lines[];
	private boolean visible;
	private int backgroundColor;
	
	public ScrollableText(int w, int y, int offset, int h)
	{
		super(0,y,offset,h);
		font = ReaderUtils.readerFont;
		baseOffset = 0;
		scrollBar = new SettingsMenu(this);
		textY = 0;
		textBottom = 0;
		lines = null;
		lineSpacing = font.getHeight() + 2;
		contentHeight = 0;
		wrapWidth = 0;
		visible = false;
		backgroundColor = 0xffffff;
		scrollLines = 0;
		scrollDelta = 0;
		textY = y + 10;
		// Wrapped lines are 3 pixels narrower than the overlay.
		wrapWidth = super.width - 3;
	}

	public final void resetScroll()
	{
		textY = y + 10;
		scrollBar.setThumbY(super.y);
	}
	
	public final void updateScroll()
	{
		if(GameScreen.instance.isKeyPressed((byte)14) || GameScreen.instance.isKeyPressed((byte)2)) // scroll up by one line
		{
			int moveUpByTo;

			// Scrolls up only while the first line stays above the view top; otherwise it snaps to
			// the top. The thumb moves by lineSpacing / contentHeight * height, e.g. 14 / 700 *
			// 280 = 5.6, truncated to 5.
			if(textY + lineSpacing < super.y)
			{
				moveUpByTo = textY;
				moveUpByTo += lineSpacing;
				textY = moveUpByTo;
				textBottom += lineSpacing;
				scrollBar.setThumbY(scrollBar.getThumbY() - (int)((float)lineSpacing / contentHeight * super.height));
			}
			 else{
				textY = getY() + 10;
				textBottom = textY + contentHeight;
				scrollBar.setThumbY(getY());
			}
		}
		 else if(GameScreen.instance.isKeyPressed((byte)15) || GameScreen.instance.isKeyPressed((byte)8)) // scroll down by one line
		{
			// Scrolls down only while the text end stays more than one line past the lower margin.
			if (textBottom - lineSpacing > super.y + super.height + 10) 
			{
				textY -= lineSpacing;
				textBottom -= lineSpacing;
				scrollBar.setThumbY(scrollBar.getThumbY() + (int)((float)lineSpacing / contentHeight * super.height));
			}
			else{
				// Bottom position: contentHeight includes the 20 pixels of margin, so the last
				// line ends 10 pixels above the lower edge (a text shorter than the view stays at
				// the top), and the thumb sits flush with the end of the track.
				textY = getY() + 10 - Math.max(contentHeight - getHeight(), 0);
				textBottom = textY + contentHeight;
				scrollBar.setThumbY(super.y + super.height - scrollBar.getThumbHeight());
			}
		}
	}
	
	public final void pointerPressed(int px, int py) {
		// The top third of the screen pages up, and the band from two thirds down to the bottom
		// bar pages down; e.g. a screen height of 320 gives taps below 106 and above 212, and taps
		// between them are ignored.
		if (py > 0 && py < ReaderUtils.screenHeight/3 ) 
		{
			// Paging up snaps to the top when a full page would pass it.
			if(textY + scrollLines * (2 + ReaderUtils.readerFont.getHeight()) > super.y)  
			{
				textY = getY() + 10;
				textBottom = textY + contentHeight;
				scrollBar.setThumbY(getY());
			}else{
				textY += scrollLines * (2 + ReaderUtils.readerFont.getHeight());
				textBottom += scrollLines *  (2 + ReaderUtils.readerFont.getHeight());
				scrollBar.setThumbY(scrollBar.getThumbY() - (int)((float)scrollLines * (ReaderUtils.readerFont.getHeight() + 2) / contentHeight * super.height));
			}
			
			return;

		}
		else if ( py > ReaderUtils.screenHeight/3 << 1  &&  py < ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight ) 
		{
			

    		// Paging down snaps to the bottom position when a full page would end the text above
    		// the bottom bar.
    		if (textBottom - scrollLines * (2 + ReaderUtils.readerFont.getHeight()) < ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight)
    		{
    			textY = getY() + 10 - Math.max(contentHeight - getHeight(), 0);
        		textBottom = textY + contentHeight;
        		scrollBar.setThumbY(super.y + super.height - scrollBar.getThumbHeight());
			}
    		else
    		{
    			
    			textY -= scrollLines * (2 + ReaderUtils.readerFont.getHeight());
        		textBottom -= scrollLines * (2 + ReaderUtils.readerFont.getHeight());
        		scrollBar.setThumbY(scrollBar.getThumbY() + (int)((float)scrollLines * (ReaderUtils.readerFont.getHeight() + 2)/ contentHeight * super.height));
    		}    		
    		
       		return;
				}
		
	}
	public final void pointerReleased(int px, int py) 
	{
		
	}
	
	public final void scrollBy(int scrollAmount)
	{
		this.scrollDelta = scrollAmount;
		// Negative amounts move the text up toward its end and positive ones toward its start,
		// each clamped the same way as key scrolling.
		if (scrollDelta < 0) 
		{
			if (textBottom + scrollDelta > super.y + super.height + 10) 
			{
				textY += scrollDelta;
				textBottom += scrollDelta;
				scrollBar.setThumbY(scrollBar.getThumbY() + (int)((float)Math.abs(scrollDelta) / contentHeight * super.height));
			}
			else{
				textY = getY() + 10 - Math.max(contentHeight - getHeight(), 0);
				textBottom = textY + contentHeight;
				scrollBar.setThumbY(super.y + super.height - scrollBar.getThumbHeight());
			}
		}
		else
		{
			
			if(textY + scrollDelta < super.y)  
			{
				textY += scrollDelta;
				textBottom += scrollDelta;
				scrollBar.setThumbY(scrollBar.getThumbY() - (int)((float)scrollDelta / contentHeight * super.height));
			}else{
				textY = getY() + 10;
				textBottom = textY + contentHeight;
				scrollBar.setThumbY(getY());
			}
			
    		
		}
	}
	
	public final void paint(Graphics g)
	{
		if(visible)
		{
			g.setClip(super.x, super.y, super.width, super.height);
			g.setColor(backgroundColor);
			g.fillRect(super.x, super.y, super.width, super.height);
			// Lines are clipped to the inner band so the 10-pixel margins stay blank.
			g.setClip(super.x, super.y + 10, super.width, super.height - 20);
			if(lines != null && lines.length > 0)
			{
				g.setFont(font);
				g.setColor(0x000000);
				for(int i = 0; i < lines.length; i++)
					g.drawString(lines[i], super.x, textY + i * (2 + font.getHeight()), 0x14);
			}
			g.setClip(super.x, super.y, super.width, super.height);
			scrollBar.paint(g);
		}
	}

	public final void setContent(BaseLayer layer) 
	{
		String rawText = layer.getText();
		if(rawText != null)
		{
			String text = AppMain.trimTrailing(rawText);
			if(text != null)
			{
				Vector lineVector = null;
				StringBuffer lineBuffer = new StringBuffer();
				lineVector = new Vector();
				for(int i = 0, n = text.length(); i < n; i++)
				{
					char c = text.charAt(i);
					// A carriage return ends a line and line feeds are dropped, so "a\r\nb" gives
					// two lines.
					if(c == '\r')
					{
						lineVector.addElement(lineBuffer.toString());
						lineBuffer = new StringBuffer();
					} else
					if(c != '\n')
					{
						lineBuffer.append(c);
						// wrap: the character that overflowed starts the next line
						if(this.font.stringWidth(lineBuffer.toString()) > wrapWidth)
						{
							lineBuffer.deleteCharAt(lineBuffer.length() - 1);
							lineVector.addElement(lineBuffer.toString());
							// Stepping i back re-reads the overflowing character into the new,
							// empty line.
							i--;
							lineBuffer = new StringBuffer();
						}
					}
				}

				if(lineBuffer.length() > 0)
					lineVector.addElement(lineBuffer.toString());
				if(lineVector != null && lineVector.size() != 0)
				{
					String tempLines[] = new String[lineVector.size()];
					lineVector.copyInto(tempLines);
					lines = tempLines;
				} else
				{
					lines = null;
				}
			} else
			{
				lines = null;
			}
		} else
		{
			lines = null;
		}
		// A page is the lines that fit between the margins, e.g. (280 - 20) / 14 = 18, so one tap
		// pages 18 lines.
		scrollLines = lines == null ? 0 : (getHeight() - 20) / (ReaderUtils.readerFont.getHeight() + 2) ;
		if(lines != null && lines.length > 0)
			contentHeight = (font.getHeight() + 2) * lines.length + 20;
		textBottom = textY + contentHeight;
		// Thumb length is the visible share of the track, e.g. 280 / 720 * 280 = 108.9, truncated
		// to 108; text shorter than the view fills the whole track.
		if(contentHeight > super.height)
			scrollBar.setThumbHeight((int)((float)super.height / contentHeight * super.height));
		else
			scrollBar.setThumbHeight(super.height);
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}


	@Override
	public final void keyPressed(int symbol)
	{
	}

	@Override
	public final void keyReleased(int symbol)
	{
		
	}

	@Override
	public final void pointerDragged(int px, int py) {
		
	}
}
