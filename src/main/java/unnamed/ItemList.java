package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A ScrollList of groups: each CheckItem header is followed by its rows while it is checked.
 */
public final class ItemList extends Widget {
    private ScrollList list;
    private Vector groups = new Vector();
    private Widget[][] rows;
    private Vector shown = new Vector();

    public ItemList(int x, int y, int width, int height, Panel listener) {
        list = new ScrollList(x, y, width, height, listener);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void addItem(CheckItem group) {
        groups.addElement(group);
    }

    /**
     * rows[i] holds the rows of group i.
     */
    public final void setItems(Widget[][] rows) {
        this.rows = rows;
    }

    /**
     * Lays the list out again after a group was opened or closed. The scroll position is kept
     * where it can be, and so is the selection when its row is still shown.
     */
    public final void refresh() {
        Widget old = list.getSelectedItem();
        int oldIndex = list.getSelectedIndex();
        for (int i = 0; i < shown.size(); i++) {
            list.removeItem((Widget) shown.elementAt(i));
        }
        shown.removeAllElements();
        for (int i = 0; i < groups.size(); i++) {
            CheckItem group = (CheckItem) groups.elementAt(i);
            shown.addElement(group);
            if (group.isChecked()) {
                for (int j = 0; j < rows[i].length; j++) {
                    shown.addElement(rows[i][j]);
                }
            }
        }
        for (int i = 0; i < shown.size(); i++) {
            list.addItem((Widget) shown.elementAt(i));
        }
        if (!shown.isEmpty()) {
            // A shorter list scrolls back so that no empty space is left below its end.
            Widget last = (Widget) shown.lastElement();
            int gap = y + height - last.getY() - last.getHeight();
            if (gap > 0) {
                list.scrollBy(gap);
            }
        }
        if (old != null && shown.contains(old)) {
            list.setSelected(old);
        } else if (old != null && !shown.isEmpty()) {
            old.setSelected(false);
            list.selectIndex(Math.min(oldIndex, shown.size() - 1));
        }
    }

    public final void selectIndex(int index) {
        list.selectIndex(index);
    }

    public final void selectNext() {
        list.selectNext();
    }

    public final void selectPrevious() {
        list.selectPrevious();
    }

    public final Widget getSelectedItem() {
        return list.getSelectedItem();
    }

    public final void activateSelected() {
        list.activateSelected();
    }

    public final void handlePointer(int px, int py) {
        list.handlePointer(px, py);
    }

    public final void scrollBy(int distance) {
        list.scrollBy(distance);
    }

    public final void paint(Graphics g) {
        list.paint(g);
    }
}
