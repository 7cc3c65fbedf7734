package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BrowseBooksTest {

	@BeforeClass
	public static void boot() throws Exception {
		AppDriver.startSignedIn();
	}

	// each test starts on the home grid
	@Before
	public void home() throws Exception {
		goHome();
	}

	static void goHome() throws Exception {
		for (int i = 0; i < 6 && AppDriver.state() != 2; i++) {
			// keys reach the screen only while no alert covers it
			AppDriver.waitFor("the screen", new AppDriver.Condition() {
				public boolean holds() {
					return AppDriver.current() == GameScreen.instance;
				}
			});
			AppDriver.key(AppDriver.RIGHT_SOFT);
			AppDriver.waitFor("the request", new AppDriver.Condition() {
				public boolean holds() {
					return HttpThread.status == 0;
				}
			});
		}
		AppDriver.waitForState(2);
	}

	// home grid: novels are the first channel, books the second
	static void openChannel(int channel, int state) throws Exception {
		// home keeps the channel last entered selected
		for (int i = Channels.current; i > channel; i--) {
			AppDriver.key(AppDriver.LEFT);
		}
		for (int i = Channels.current; i < channel; i++) {
			AppDriver.key(AppDriver.RIGHT);
		}
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(state);
	}

	// the alert shows, then the app's screen comes back
	static void waitForAlert(final String text) throws Exception {
		AppDriver.waitFor(text, new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.current() instanceof Alert && text.equals(((Alert) AppDriver.current()).getString());
			}
		});
		AppDriver.waitFor("the alert to close", new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.current() == GameScreen.instance;
			}
		});
	}

	static void enterText(String text) throws Exception {
		AppDriver.waitFor("a text box", new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.current() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) AppDriver.current();
		box.setString(text);
		AppDriver.command(box, AppMain.okCommand);
	}

	static void waitForPage(final int page) throws Exception {
		AppDriver.waitFor("page " + page, new AppDriver.Condition() {
			public boolean holds() {
				return HttpThread.status == 0 && ReadingHistory.getInstance().currentIndex == page;
			}
		});
	}

	static String names() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < AppMain.bookList.size(); i++) {
			sb.append(i > 0 ? "," : "").append(AppMain.bookList.elementAt(i));
		}
		return sb.toString();
	}

	@Test
	public void booksIndexSectionMoreListPageTwoDetail() throws Exception {
		openChannel(1, 15);
		assertEquals(2, AppMain.indexPages.size());
		assertEquals("经典图书", ((BookVolume) AppMain.indexPages.elementAt(0)).title);
		// the first section starts open: closing it leaves the two section headers
		AppDriver.key(AppDriver.FIRE);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		// the second section opened: its first four books, then 更多
		for (int i = 0; i < 5; i++) {
			AppDriver.key(AppDriver.DOWN);
		}
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		assertEquals(10, AppMain.bookList.size());
		assertEquals(2, ReadingHistory.getInstance().pageCountHint);
		AppDriver.key(AppDriver.RIGHT);
		waitForPage(2);
		assertEquals("魏书,北齐书", names());
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(27);
		assertEquals("北齐书", GameScreen.instance.recipeScreen.book.name);
		assertEquals("李百药", GameScreen.instance.recipeScreen.book.author);
		// back to the list it came from
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(6);
	}

	@Test
	public void novelsCategoryListDetail() throws Exception {
		openChannel(0, 14);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.waitForState(14);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		assertEquals(10, AppMain.bookList.size());
		assertEquals("短篇故事 1", AppMain.bookList.elementAt(0).toString());
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(28);
		assertEquals("短篇故事 1", GameScreen.instance.videoListScreen.book.name);
	}

	@Test
	public void searchListsTheMatchingTitlesOnly() throws Exception {
		openChannel(1, 15);
		AppDriver.key(AppDriver.RIGHT);
		// the input field is selected: it opens the text box
		AppDriver.key(AppDriver.FIRE);
		enterText("汉书");
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		assertEquals("汉书,后汉书", names());
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(15);
		AppDriver.key(AppDriver.UP);
		AppDriver.key(AppDriver.FIRE);
		enterText("红楼梦");
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		waitForAlert("暂时没有您要的内容");
		assertEquals(15, AppDriver.state());
		assertEquals(0, AppMain.bookList.size());
	}

	@Test
	public void pageJumpPastTheLastPageIsRefused() throws Exception {
		openChannel(0, 14);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.waitForState(14);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		// options: 下一页, 跳转, ...
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		enterText("3");
		waitForAlert("页码超出范围");
		assertEquals(1, ReadingHistory.getInstance().currentIndex);
		// the menu kept its selection
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.FIRE);
		enterText("2");
		waitForPage(2);
		assertEquals("短篇故事 11,短篇故事 12", names());
	}
}
