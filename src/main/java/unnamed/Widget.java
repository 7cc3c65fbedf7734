/*
 * Base for rectangular list widgets. Subclasses paint themselves, while this class keeps position,
 * size, selection and an integer state, hit-tests points, and passes selection on to an owning
 * ItemListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    protected int x = 0;
    protected int y = 0;
    protected int width = 0;
    protected int height = 0;
    private int state = 0;
    protected boolean selected = false;
    private ItemListener owner;

    public abstract void paint(Graphics g);

    /**
     * Bounds are half-open: with x=10 and width=20, px 10 through 29 hit and 30 misses.
     */
    public final Widget hitTest(int px, int py) {
        if (px < this.x) {
            return null;
        }
        if (py < this.y) {
            return null;
        }
        if (px >= this.x + this.width || py >= this.y + this.height) {
            return null;
        }
        return this;
    }

    /**
     * With no owner set, the event is dropped.
     */
    public final void dispatchEvent(Panel panel) {
        if (this.owner != null) {
            this.owner.onItemSelected(this);
        }
    }

    public final int getX() {
        return x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Height has no setter; subclasses assign the protected field, as ItemCell does in its
     * constructor.
     */
    public final int getHeight() {
        return height;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ItemListener getOwner() {
        return owner;
    }

    public void setOwner(ItemListener owner) {
        this.owner = owner;
    }
}
