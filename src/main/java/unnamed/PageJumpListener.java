package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * OK on the page number box of SettingsMenu.showPageJumpBox. From the image pages
 * (PageJumpScreen, type = 2) it opens that image; from the chapter list it loads that page.
 */
final class PageJumpListener implements CommandListener {
    private final TextBox box;
    private final int type;

    PageJumpListener(TextBox box, int type) {
        this.box = box;
        this.type = type;
    }

    /**
     * The number typed in box, or -1 after telling the user when it is not between 1 and last;
     * the box then shows again.
     */
    static int readPage(TextBox box, int last) {
        int page = ReaderUtils.parseIntOrDefault(box.getString());
        if (page < 1 || page > last) {
            Alert alert = AppMain.createAlert("提示", "页码超出范围");
            alert.setTimeout(2000);
            // hides the box as a screen change does, then comes back to it for another number
            ReaderUtils.getDisplay().setCurrent(alert);
            return -1;
        }
        return page;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.okCommand) {
            ReadingHistory history = ReadingHistory.getInstance();
            if (type == 2 && GameScreen.instance.screenState == 19) {
                int page = readPage(box, history.chapterIndex);
                if (page < 0) {
                    return;
                }
                history.lastOffset = page - 1;
                history.openItem(history.lastOffset);
            } else {
                int page = readPage(box, history.totalPages);
                if (page < 0) {
                    return;
                }
                history.loadPage(page);
            }
        }
        ReaderUtils.showMainScreen();
    }
}
