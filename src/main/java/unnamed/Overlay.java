package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangle drawn over a screen that can take key and pointer input.
 */
public abstract class Overlay {
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public Overlay(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public abstract void paint(Graphics g);

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Half-open like Widget.hitTest: null when the point is outside.
     */
    public final Overlay hitTest(int px, int py) {
        if (px < x || py < y || px >= x + width || py >= y + height) {
            return null;
        }
        return this;
    }

    public void pointerPressed(int px, int py) {
    }

    public void pointerDragged(int px, int py) {
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }
}
