package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// OK on a page number box requests that page: of the news articles in the news (state 7),
// else of the detail list's current list.
final class NewsPageJumpListener implements CommandListener {
    private final TextBox box;

    NewsPageJumpListener(TextBox box) {
        this.box = box;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.okCommand) {
            boolean news = GameScreen.currentState == 7;
            int page = PageJumpListener.readPage(box, news ? ChapterList.instance.pageCount : ContentHolder.pageCount);
            if (page < 0) {
                return;
            }
            if (news) {
                ChapterList.instance.loadPage(page, 0);
            } else {
                NetworkRequester.requestNewsList(BookListScreen.instance.getListKind(), page);
            }
        }
        ReaderUtils.showMainScreen();
    }
}
