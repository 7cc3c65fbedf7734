package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import nd.framework.Main;

// the tests read 小红帽 in turn: each opens it where the one before left it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComicsTest {

	@BeforeClass
	public static void boot() throws Exception {
		AppDriver.startSignedIn();
	}

	@Before
	public void home() throws Exception {
		AppDriver.goHome();
	}

	// picture page (from 1) of the comic has arrived in the picture pages, which show it
	static void waitForPicture(final int page) throws Exception {
		final Field screen = GameScreen.class.getDeclaredField("pageJumpScreen");
		final Field image = PageJumpScreen.class.getDeclaredField("image");
		screen.setAccessible(true);
		image.setAccessible(true);
		AppDriver.waitFor("picture " + page, new AppDriver.Condition() {
			public boolean holds() throws Exception {
				return HttpThread.status == 0 && AppDriver.state() == 19 && AppMain.readerImage == null
						&& image.get(screen.get(GameScreen.instance)) != null
						&& ReadingHistory.getInstance().pageOffset == page - 1;
			}
		});
	}

	// the option menu's 跳转页, at the given place in the menu; page null leaves the box open
	static void jumpTo(int downs, String page) throws Exception {
		AppDriver.key(AppDriver.LEFT_SOFT);
		for (int i = 0; i < downs; i++) {
			AppDriver.key(AppDriver.DOWN);
		}
		AppDriver.key(AppDriver.FIRE);
		if (page != null) {
			AppDriver.enterText(page);
		}
	}

	@Test
	public void categoryDetailFirstChapterPageTwoJumpToThreeAndBack() throws Exception {
		AppDriver.openChannel(3, 18);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.waitForState(18);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		assertEquals("小红帽", AppDriver.names());
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(29);
		assertEquals("小红帽", GameScreen.instance.videoPlayerScreen.book.name);
		AppDriver.key(AppDriver.FIRE);
		waitForPicture(1);
		// its two chapters of three pictures
		assertEquals(6, ReadingHistory.getInstance().chapterIndex);
		AppDriver.key(AppDriver.RIGHT);
		waitForPicture(2);
		// options: 上一页, 下一页, 跳转页
		jumpTo(2, "3");
		waitForPicture(3);
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(29);
		// 阅读 again opens the picture it was left at
		AppDriver.key(AppDriver.FIRE);
		waitForPicture(3);
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(29);
		// back through the list, which is still the comic list, to the comics screen
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(6);
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(18);
	}

	// closing the emulator destroys the MIDlet, which keeps the picture being read for the next start
	@Test
	public void readingPlaceIsKeptWhenTheAppIsDestroyed() throws Exception {
		readSnowWhite();
		waitForPicture(1);
		AppDriver.key(AppDriver.RIGHT);
		waitForPicture(2);
		// as the emulator does when its window is closed
		Main.instance.destroyApp(true);
		AppDriver.restart();
		readSnowWhite();
		waitForPicture(2);
	}

	// 白雪公主, the first section's second row: its detail, then 阅读
	static void readSnowWhite() throws Exception {
		AppDriver.openChannel(3, 18);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(29);
		AppDriver.key(AppDriver.FIRE);
	}

	@Test
	public void searchListsTheComicWithTheWord() throws Exception {
		AppDriver.openChannel(3, 18);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.enterText("白雪");
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		assertEquals("白雪公主", AppDriver.names());
	}

	// the pages run on into the second chapter; the jump and the next page stop at the last picture.
	// A favourite first: each request after it signs in first, then runs with its own address.
	@Test
	public void pagesStopAtTheLastPictureOfTheComic() throws Exception {
		AppDriver.openChannel(3, 18);
		// the first section is open: 小红帽 is its first row
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(29);
		// options: 阅读, 收藏
		FavoritesTest.option(1, "添加收藏成功");
		// it opens where the test before left it
		AppDriver.key(AppDriver.FIRE);
		waitForPicture(3);
		// options: 上一页, 下一页, 跳转页
		jumpTo(2, null);
		AppDriver.enterRefusedPage("7");
		assertEquals(2, ReadingHistory.getInstance().pageOffset);
		jumpTo(0, "5");
		waitForPicture(5);
		AppDriver.key(AppDriver.RIGHT);
		waitForPicture(6);
		AppDriver.key(AppDriver.RIGHT);
		assertEquals(0, HttpThread.status);
		waitForPicture(6);
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(29);
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(18);
	}
}
