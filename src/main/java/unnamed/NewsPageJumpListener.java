package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// OK on the detail list's page number box requests that page of the current list.
final class NewsPageJumpListener implements CommandListener {
    private final TextBox box;

    NewsPageJumpListener(TextBox box) {
        this.box = box;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.okCommand) {
            int page = PageJumpListener.readPage(box, ContentHolder.pageCount);
            if (page < 0) {
                return;
            }
            NetworkRequester.requestNewsList(BookListScreen.instance.getCurrentPage(), page);
        }
        ReaderUtils.showMainScreen();
    }
}
