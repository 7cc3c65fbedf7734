/*
 * Holds the reader and the paragraph captured when the form opened. On OK it settles on a label,
 * updates or adds a mark depending on whether the reader already has that label, and reports the
 * outcome through the reader's notice. After any command, the main screen is shown again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * OK on the "添加书签" form saves a mark at the paragraph fixed when the form opened; a label
 * already used in this book is moved there instead.
 */
final class BookmarkCommandListener implements CommandListener {
    private final BookReader reader;
    private final TextField input;
    private final int paragraph;

    BookmarkCommandListener(BookReader reader, TextField input, Form form, int paragraph) {
        this.reader = reader;
        this.input = input;
        this.paragraph = paragraph;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.okCommand) {
            String label = input.getString().trim();
            // A blank entry falls back to the reader's own mark title.
            if (label.length() == 0) {
                label = BookReader.getMarkTitleOf(reader);
            }
            String path = BookReader.getFilePathOf(reader);
            boolean saved;
            if (reader.hasBookmarkLabel(label)) {
                // currentLine is read at save time, unlike paragraph, which was fixed when the
                // form opened.
                saved = BookReader.updateBookmarkFor(reader, path, label, paragraph, BookReader.currentLine);
            } else {
                saved = BookReader.addBookmarkFor(reader, path, label, paragraph, BookReader.currentLine);
            }
            if (saved) {
                BookReader.setNoticeOf(reader, "书签已保存");
            } else if (BookReader.getNoticeOf(reader) == null) {
                BookReader.setNoticeOf(reader, "书签保存失败");
            }
        }
        ReaderUtils.showMainScreen();
    }
}
