package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReadOnlineTest {

	@BeforeClass
	public static void boot() throws Exception {
		BrowseBooksTest.boot();
	}

	@Before
	public void home() throws Exception {
		BrowseBooksTest.goHome();
	}

	static int line() throws Exception {
		Field field = ReaderPage.class.getDeclaredField("currentLine");
		field.setAccessible(true);
		return field.getInt(ReaderPage.instance);
	}

	static void waitForText(final String text) throws Exception {
		AppDriver.waitFor(text, new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.state() == 4 && HttpThread.status == 0 && ReaderPage.instance.content.startsWith(text);
			}
		});
	}

	static void waitForChapterPage(final int page) throws Exception {
		AppDriver.waitFor("chapter page " + page, new AppDriver.Condition() {
			public boolean holds() {
				return HttpThread.status == 0 && ReadingHistory.getInstance().pageNumber == page;
			}
		});
	}

	// novels, the first section of the index: 三国演义's detail, then its first page of chapters
	static void openChapters() throws Exception {
		BrowseBooksTest.openChannel(0, 14);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(28);
		AppDriver.key(AppDriver.FIRE);
	}

	@Test
	public void readsAChapterStepsToTheNextAndComesBackToTheSavedPlace() throws Exception {
		openChapters();
		AppDriver.waitForState(6);
		assertEquals(10, AppMain.chapterList.size());
		AppDriver.key(AppDriver.RIGHT);
		waitForChapterPage(2);
		assertEquals("第十一回 救孔融", AppMain.chapterList.elementAt(0).toString());
		AppDriver.key(AppDriver.FIRE);
		waitForText("刘备领兵救援北海孔融");
		// the menu: 设置, 上一章, 下一章, 首页
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.LEFT_SOFT);
		waitForText("陶谦年老多病");
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		assertEquals(3, line());

		// the app ends and starts again; the book opens where it was left
		AppDriver.restart();
		AppDriver.waitForState(2);
		openChapters();
		waitForText("陶谦年老多病");
		assertEquals(3, line());
		// with the session gone, the chapter list it goes back to is fetched after a new sign-in
		NetworkRequester.sessionId = "";
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(6);
		assertEquals("第十一回 救孔融", AppMain.chapterList.elementAt(0).toString());
		assertEquals(1, ReadingHistory.getInstance().pageOffset % 10);
	}

	@Test
	public void readsABookChapterFromItsPageAddress() throws Exception {
		// books, the first section of the index: 论语's detail, then its chapters
		BrowseBooksTest.openChannel(1, 15);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(27);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		assertEquals("学而第一,为政第二", AppMain.chapterList.elementAt(0) + "," + AppMain.chapterList.elementAt(1));
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		waitForText("子曰：“温故而知新");
		assertEquals(1, ReadingHistory.getInstance().pageOffset);
	}

	@Test
	public void aLockedChapterIsNotShown() throws Exception {
		// no saved place, so the detail opens the chapter list
		ReaderUtils.saveRecord("rms_his_data", new byte[] {0});
		openChapters();
		AppDriver.waitForState(6);
		AppDriver.key(AppDriver.RIGHT);
		waitForChapterPage(2);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		assertEquals("第十三回 战吕布", AppMain.chapterList.elementAt(2).toString());
		String before = ReaderPage.instance.content;
		AppDriver.key(AppDriver.FIRE);
		// it goes the purchase way: a payment screen instead of the chapter's text
		AppDriver.waitFor("the purchase screen", new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.current() != GameScreen.instance && HttpThread.status == 0;
			}
		});
		assertEquals(6, AppDriver.state());
		assertSame(before, ReaderPage.instance.content);
		AppDriver.command(AppDriver.current(), AppMain.backCommand);
	}
}
