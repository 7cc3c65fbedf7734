/*
 * Boots the app once and signs in, then returns to the home grid before each test, so every test
 * starts from state 2 whatever screen the previous one left. Each test moves only through
 * AppDriver's key presses and waits, and checks the state number reached, the titles in
 * AppMain.bookList and the page recorded in ReadingHistory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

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
		AppDriver.goHome();
	}

	/**
	 * Waits on currentIndex, the list page, and also on HttpThread.status being 0, so the page's
	 * titles have arrived before names() reads them.
	 */
	static void waitForPage(final int page) throws Exception {
		AppDriver.waitFor("page " + page, new AppDriver.Condition() {
			public boolean holds() {
				return HttpThread.status == 0 && ReadingHistory.getInstance().currentIndex == page;
			}
		});
	}

	@Test
	public void booksIndexSectionMoreListPageTwoDetail() throws Exception {
		// Channel 1 opens its index in state 15; AppDriver.openChannel first moves the home grid's
		// selection from Channels.current to it.
		AppDriver.openChannel(1, 15);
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
		// Ten titles fill the first page and the hint says two pages; the second page holds the
		// remaining two titles checked below.
		assertEquals(10, AppMain.bookList.size());
		assertEquals(2, ReadingHistory.getInstance().pageCountHint);
		// RIGHT pages the list forward, which fetches page 2 and replaces bookList with its
		// titles.
		AppDriver.key(AppDriver.RIGHT);
		waitForPage(2);
		assertEquals("魏书,北齐书", AppDriver.names());
		// DOWN moves from 魏书 to 北齐书, the row whose detail opens in state 27.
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
	public void novelsCategoryListDetailAndPageJump() throws Exception {
		AppDriver.openChannel(0, 14);
		// Two RIGHTs move within the novels screen, which stays state 14, so the next DOWN and
		// FIRE open a category's list.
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
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(6);
		// a page past the last is refused; options: 下一页, 跳转, ...
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.enterRefusedPage("3");
		// The refused jump leaves the list on page 1.
		assertEquals(1, ReadingHistory.getInstance().currentIndex);
		// the menu kept its selection
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.enterText("2");
		waitForPage(2);
		assertEquals("短篇故事 11,短篇故事 12", AppDriver.names());
		// FIRE on page 2's first row opens 短篇故事 11 rather than the first page's title.
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(28);
		assertEquals("短篇故事 11", GameScreen.instance.videoListScreen.book.name);
	}

	@Test
	public void searchListsTheMatchingTitlesOnly() throws Exception {
		AppDriver.openChannel(1, 15);
		// RIGHT moves to the search part of the books screen.
		AppDriver.key(AppDriver.RIGHT);
		// the input field is selected: it opens the text box
		AppDriver.key(AppDriver.FIRE);
		AppDriver.enterText("汉书");
		// DOWN from the input field then FIRE starts the search with the text just entered.
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		assertEquals("汉书,后汉书", AppDriver.names());
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(15);
		// UP returns to the input field for a second search.
		AppDriver.key(AppDriver.UP);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.enterText("红楼梦");
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		// A search with no match shows the alert, stays in state 15 and leaves bookList empty.
		AppDriver.waitForAlert("暂时没有您要的内容");
		assertEquals(15, AppDriver.state());
		assertEquals(0, AppMain.bookList.size());
	}
}
