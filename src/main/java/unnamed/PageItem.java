package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hot spot of a link on a page image; framed while selected.
 */
public final class PageItem extends Widget {
    private JumpInstruction jump;

    public PageItem(JumpInstruction jump) {
        this.jump = jump;
        x = jump.x;
        y = jump.y;
        width = jump.width;
        height = jump.height;
    }

    public final JumpInstruction getJump() {
        return jump;
    }

    public final void paint(Graphics g) {
        if (selected) {
            g.setColor(ReaderUtils.highlightColor);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
    }
}
