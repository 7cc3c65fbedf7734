package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Header of a group in an ItemList. While checked, the group's rows are shown below it.
 */
public final class CheckItem extends Widget {
    private String name;
    private boolean checked = false;

    public CheckItem(BookVolume volume) {
        this(volume.title);
    }

    public CheckItem(Category category) {
        this(category.name);
    }

    private CheckItem(String name) {
        this.name = name;
        height = ReaderUtils.uiFontHeight + 4;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void paint(Graphics g) {
        int s = ReaderUtils.uiFontHeight / 2;
        LabelItem.paintRow(g, this, name, s + 8);
        // The marker points down while the group is open and right while it is closed.
        g.setColor(selected ? ReaderUtils.frameColor : ReaderUtils.accentColor);
        int mx = x + 4;
        int my = y + (height - s) / 2;
        if (checked) {
            g.fillTriangle(mx, my, mx + s, my, mx + s / 2, my + s);
        } else {
            g.fillTriangle(mx, my, mx, my + s, mx + s, my + s / 2);
        }
    }
}
