/*
 * A vertical list of widgets clipped to its own rectangle, with a thumb scrollbar drawn at the
 * right screen edge while focused. addItem stacks each widget below the last one. Scrolling never
 * moves the viewport: shiftItems shifts every widget's y, together with the tracked content top
 * (scrollTop) and bottom (contentBottom). Selection changes by key, pointer or index keep
 * selection and selectedIndex in step and toggle each widget's selected flag. Activation is
 * forwarded to the selected widget's owner.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Widget
{
    private Vector items;
    private Widget selection;
    private Enumeration itemEnumerator;
    /**
     * contentBottom and scrollTop follow the shifted content; scrollMax and viewBottom are the
     * list's fixed top and bottom, the limits that scrolling clamps to.
     */
    private int selectedIndex,
    			contentBottom,
    			scrollTop,
    			contentHeight,
    			viewBottom,
    			scrollMax,
    			nextY,
    			scrollbarWidth,
    			scrollbarX,
    			scrollbarY,
    			scrollbarHeight;
    private boolean focused;
    private Panel listener;

    public ScrollList(int x, int y, int width, int height, Panel listener)
    {
        selection = null;
        selectedIndex = 0;
        contentBottom = 0;
        scrollTop = 0;
        contentHeight = 0;
        viewBottom = 0;
        scrollMax = 0;
        nextY = 0;
        scrollbarWidth = 3;
        // The scrollbar hugs the screen's right edge regardless of the list's own width.
        scrollbarX = ReaderUtils.screenWidth - scrollbarWidth;
        scrollbarY = 0;
        scrollbarHeight = 0;
        focused = true;
        items = new Vector();
        this.x = 0;
        this.y = y;
        this.nextY = y;
        this.width = width;
        this.height = height;
        this.listener = listener;
        this.scrollTop = this.y;
        this.viewBottom = this.y + this.height;
        this.scrollMax = this.y;
        this.scrollbarY = y;
    }

    private void shiftItems(int deltaY)
    {
        // nextY moves too, so a rebuild lays the first item out at the current scroll position.
        nextY += deltaY;
        scrollTop += deltaY;
        contentBottom += deltaY;
	
        for(int i = 0; i < items.size(); i++)
        {
            Widget item = (Widget)items.elementAt(i);
            item.setY(item.getY() + deltaY);
        }
    }

    public final void paint(Graphics g)
    {
        g.setClip(x, y, width, height);
        for(itemEnumerator = items.elements(); itemEnumerator.hasMoreElements();)
        {
			Widget widget = (Widget)itemEnumerator.nextElement();
			widget.paint(g);	
        }
        if(focused) 
        {                               
				g.setColor(0xffffff);  
            g.fillRect(scrollbarX, y, scrollbarWidth, height);
	        g.setColor(0x000000);                            
            g.fillRect(scrollbarX, scrollbarY, scrollbarWidth, scrollbarHeight);
        }
        // The clip is reset to the full screen so that later drawing is not confined to the list.
        g.setClip(0, 0, ReaderUtils.screenWidth, ReaderUtils.screenHeight);
    }

    public final void setFocused(boolean isFocused)
    {
        focused = isFocused;
    }

    public final void addItem(Widget widget)
    {
        if(!items.isEmpty())
        {
            Widget current = (Widget)items.lastElement();
            widget.setX(current.getX());
            // Items are separated by a one-pixel gap, and each is narrowed by the scrollbar width.
            widget.setY(current.getY() + current.getHeight() + 1);
            widget.setWidth(width - scrollbarWidth);
        } else
        {
            widget.setX(x);
            widget.setY(nextY);
            widget.setWidth(width - scrollbarWidth);
        }
        contentBottom = widget.getY() + widget.getHeight();
        items.addElement(widget);
        contentHeight = contentBottom - scrollTop;
        // Thumb length is the view height scaled by the visible share; e.g. height 100 and content
        // 400 give 100 * 100 / 400 = 25.
        scrollbarHeight = height * height / contentHeight;
    }

    public final void selectPrevious()
	{
		// The upper-bound test also makes this a no-op on an empty list.
		if (selectedIndex - 1 >= 0 && selectedIndex - 1 < items.size()) 
		{
			selectedIndex -= 1;
			if(selection != null)
				selection.setSelected(false);
			selection = (Widget)items.elementAt(this.selectedIndex);
			selection.setSelected(true);
			
			//Shift up
			if(selection.getY() < y)
			{
				// Shifting by the gap brings the item's top edge flush with the list top; the
				// thumb moves up by the same distance scaled to the track, e.g. 20 * 100 / 400 =
				// 5.
				int shiftBy = y - selection.getY();
				shiftItems(shiftBy);
				scrollbarY -= shiftBy * height / contentHeight;
			}
		}
	}

    public final void selectNext()
    {
        if(selectedIndex + 1 < items.size())
        {
            selectedIndex += 1;
            if(selection != null)
                selection.setSelected(false);
            selection = (Widget)items.elementAt(selectedIndex);
            selection.setSelected(true);

            //Shift down
            if(selection.getY() + selection.getHeight() > y + height)
            {
                // shiftBy is negative here, so items move up until the item's bottom meets the
                // list bottom, and the thumb moves down.
                int shiftBy = (this.y + this.height) - (selection.getY() + selection.getHeight());
                shiftItems(shiftBy);
                scrollbarY -= shiftBy * height / contentHeight;
            }
        }
    }

    public final void activateSelected()
    {
        if(selection != null && selection.getOwner() != null)
            selection.getOwner().onItemSelected(selection);
    }

	public final void handlePointer(int px, int py)
	{
        for(Enumeration enumeration = items.elements(); enumeration.hasMoreElements();)
        {
			
			Widget widget = (Widget)enumeration.nextElement();
			// A tap on the already selected widget activates it through its owner; a tap on
			// another widget only moves the selection. Every item is tested, not just the first
			// hit.
			if(widget.hitTest(px, py) == null)
				continue;
			if(widget.equals(selection))
			{
				ItemListener selectable;
				if((selectable = widget.getOwner()) != null)
					selectable.onItemSelected(widget);
			} else
			{
				if(selection != null)
					selection.setSelected(false);
				selection = widget;
				selectedIndex = items.indexOf(selection);
				selection.setSelected(true);
			}
		}
	}


	public final void scrollBy(int distance)
    {
        // A negative distance pulls content up, stopping when contentBottom reaches viewBottom,
        // where the thumb is pinned to the track end. A positive distance pulls content down until
        // scrollTop returns to scrollMax, the list top.
        if(distance < 0)
        {
            if(contentBottom > viewBottom)
            {
                if(contentBottom + distance > viewBottom)
                {
                    shiftItems(distance);
                    scrollbarY -= distance * height / contentHeight;
                } else
                {
                    shiftItems(viewBottom - contentBottom);
                    scrollbarY = y + height - scrollbarHeight;
                }
            }
        } else
        if(scrollTop < scrollMax)
            if(scrollTop + distance < scrollMax)
            {
                shiftItems(distance);
                scrollbarY -= distance * height / contentHeight;
            } else
            {
                shiftItems(scrollMax - scrollTop);
                scrollbarY = y;
            }
    }

    public final Widget getCurrentItem()
    {
        if(!items.isEmpty())
            return (Widget)items.elementAt(selectedIndex);
        else
            return null;
    }

    public final void removeItem(Widget widget)
    {
        // The remaining items keep their positions and selectedIndex is left unchanged;
        // rebuildItems re-stacks them.
        items.removeElement(widget);
        selection = null;
    }

	/**
	 * Empties the list.
	 */
	public final void clearItems() {
        // viewBottom and scrollMax are kept, since they depend only on the list's bounds.
        items.removeAllElements();
        scrollbarY = y;
        scrollbarWidth = 3;
        scrollbarX = ReaderUtils.screenWidth - scrollbarWidth;
        nextY = y;
        contentHeight = 0;
        scrollTop = y;
        contentBottom = y;
        scrollbarHeight = 0;
        selection = null;
        selectedIndex = 0;
        
    }

	/**
	 * Determines if the list is empty
	 * @return <code>true</code> if the list has no items
	 */
    public final boolean isEmpty()
    {
        return items.isEmpty();
    }


	public final void setSelected(Widget newSelection)
	{
	    if(selection != null)
	        selection.setSelected(false);	   
	    
	    selection = newSelection;
	    
	    
	    // newSelection must not be null; selectedIndex becomes -1 if the widget is not in the
	    // list.
	    selection.setSelected(true);
	    selectedIndex = items.indexOf(newSelection);
	}

    public final void selectIndex(int index)
    {
        if(selection != null)
            selection.setSelected(false);
        // An index outside the list makes Vector.elementAt throw after the old selection has
        // already been unflagged.
        selection = (Widget)items.elementAt(index);


        if(selection != null)
        {
          selection.setSelected(true);
        }
        
        selectedIndex = index;
        
    }

    public final Widget getSelectedItem()
    {
        return selection;
    }

	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

    public final void rebuildItems()
    {
        // Items are re-added from nextY, which follows scrolling, so the list is re-stacked and
        // its scrollbar recomputed without jumping back to the top.
        Widget itemsArray[] = new Widget[items.size()];
        items.copyInto(itemsArray);
        items.removeAllElements();
        for(int i = 0; i < itemsArray.length; i++)
            addItem(itemsArray[i]);

        if(itemsArray.length > 0)
        {
            // The old index is kept if it is still valid and otherwise clamped to the last item;
            // e.g. index 7 with 5 items selects index 4.
            if(selectedIndex < itemsArray.length)
            {
                selectIndex(selectedIndex);
                return;
            }
            selectedIndex = itemsArray.length - 1;
            selectIndex(itemsArray.length - 1);
        } else
        {
            selection = null;
        }
    }
	
}
