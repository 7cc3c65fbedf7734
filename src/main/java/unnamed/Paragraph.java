package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One paragraph of a local book: its inclusive byte range in the file, its number, its y in the
 * whole text, and its text wrapped to the screen width. Text is kept only while it is near the
 * screen.
 */
public final class Paragraph {
    public int start;
    public int end;
    public int index;
    public int y;
    private String text;
    private String[] lines;

    // Line breaks are dropped, as readParagraph does, so a reread paragraph keeps its height.
    public final void setText(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\r' && c != '\n') {
                sb.append(c);
            }
        }
        text = sb.toString();
        lines = ReaderUtils.wrapTextArray(text, ReaderUtils.screenWidth - 2 * BookReader.gap, ReaderUtils.readerFont);
    }

    public final String getText() {
        return text == null ? "" : text;
    }

    private static int lineStep() {
        return ReaderUtils.readerFontHeight + BookReader.lineSpacing;
    }

    // An empty line is one line high.
    public final int getHeight() {
        return (lines == null ? 1 : lines.length) * lineStep();
    }

    /**
     * Draws the lines that fall between the top margin and the bottom bar, and sets
     * BookReader.currentLine when this paragraph crosses the top of the view.
     */
    public final void paint(Graphics g) {
        int step = lineStep();
        int top = BookReader.margin;
        int bottom = ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight;
        if (BookReader.scrollOffset >= y && BookReader.scrollOffset < y + getHeight()) {
            BookReader.currentLine = (BookReader.scrollOffset - y) / step;
        }
        if (lines == null) {
            return;
        }
        g.setClip(0, top, ReaderUtils.screenWidth, bottom - top);
        for (int i = 0; i < lines.length; i++) {
            int ly = top + y - BookReader.scrollOffset + i * step;
            if (ly + step > top && ly < bottom) {
                g.drawString(lines[i], BookReader.gap, ly, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * True when the paragraph ends more than 3 screens above the view or starts more than 4
     * below it; its text is then dropped, to be decoded again when it comes back.
     */
    public final boolean shouldRemove() {
        int h = ReaderUtils.screenHeight;
        if (y + getHeight() < BookReader.scrollOffset - 3 * h || y > BookReader.scrollOffset + 4 * h) {
            text = null;
            lines = null;
            return true;
        }
        return false;
    }

    public final String describe() {
        return new StringBuffer().append(index).append(" [").append(start).append(",").append(end)
                .append("] y=").append(y).toString();
    }

    public final String summary() {
        String s = getText();
        return s.length() > 10 ? s.substring(0, 10) : s;
    }
}
