package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The "定位书签" list of the open book's marks. Fire jumps to the chosen mark, the left soft key
 * deletes it and the right soft key leaves.
 */
public final class Locator {
    // the book's marks, as XmlNode book elements: name, label, paragraph, line
    private Vector marks;
    private ListView list;

    public final void open() {
        marks = ReaderUtils.loadMarks(BookReader.instance.getFilePath());
        Vector labels = new Vector();
        for (int i = 0; i < marks.size(); i++) {
            labels.addElement(((XmlNode) ((XmlNode) marks.elementAt(i)).getChildren().elementAt(1)).getText());
        }
        list = new ListView(labels, 0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth,
                ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
    }

    public final void close() {
        BookReader.instance.locator = null;
    }

    public final void paint(Graphics g) {
        g.setFont(ReaderUtils.uiFont);
        ReaderUtils.drawContentArea(g);
        if (marks.isEmpty()) {
            g.setColor(0);
            ReaderUtils.drawText(g, "没有书签", 999, 999);
        } else {
            list.paint(g);
        }
        ReaderUtils.drawHeader(g, null, "定位书签");
        ReaderUtils.drawFooter(g, marks.isEmpty() ? null : "删除", "返回");
    }

    public final void onTick() {
        GameScreen screen = GameScreen.instance;
        if (screen.isKeyPressed((byte) 13)) {
            close();
        } else if (marks.isEmpty()) {
            return;
        } else if (screen.isKeyPressed((byte) 14) || screen.isKeyPressed((byte) 2)) {
            list.moveUp();
        } else if (screen.isKeyPressed((byte) 15) || screen.isKeyPressed((byte) 8)) {
            list.moveDown();
        } else if (screen.isKeyPressed((byte) 18) || screen.isKeyPressed((byte) 5)) {
            Vector fields = ((XmlNode) marks.elementAt(list.getSelectedIndex())).getChildren();
            close();
            BookReader.instance.showMark(ReaderUtils.parseIntOrDefault(((XmlNode) fields.elementAt(2)).getText()),
                    ReaderUtils.parseIntOrDefault(((XmlNode) fields.elementAt(3)).getText()));
        } else if (screen.isKeyPressed((byte) 12)) {
            BookReader.deleteBookmark(marks, list.getSelectedIndex());
            open();
        }
    }

    // A tap selects a row; a tap on the row already selected jumps to it.
    public final boolean handlePress(int x, int y) {
        if (marks.isEmpty()) {
            return false;
        }
        int old = list.getSelectedIndex();
        return list.handlePointer(x, y) && old == list.getSelectedIndex();
    }

    // GameScreen passes the drag offset.
    public final void scroll(int dy) {
        if (!marks.isEmpty()) {
            list.scroll(dy);
        }
    }
}
