/*
 * On OK, checks the number in the page box against ReadingHistory.pageCountHint and loads that
 * page of items; OK with a valid page, or any other command, ends on the main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// OK on the book list's page number box loads that page of items.
final class BookPageJumpListener implements CommandListener {
    private final TextBox box;

    BookPageJumpListener(TextBox box) {
        this.box = box;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.okCommand) {
            int page = PageJumpListener.readPage(box, ReadingHistory.getInstance().pageCountHint);
            // A negative result means readPage rejected the input; returning here skips
            // showMainScreen, so the box stays up for another try.
            if (page < 0) {
                return;
            }
            ReadingHistory.getInstance().loadItemAt(page);
        }
        ReaderUtils.showMainScreen();
    }
}
