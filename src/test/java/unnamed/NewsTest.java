/*
 * Drives the signed-in reader through its news channel with key presses and checks the results in
 * the app's static state and the stub service. Setup enters the channel once, so each test begins
 * at category level 0 and ends with backToCategories to leave it there for the next. waitForLevel
 * ties a level to state 7 and an idle HTTP thread, so no check reads a list that is still being
 * replaced. The tests page through articles, step back across a page boundary, and subscribe and
 * unsubscribe a category.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewsTest {

	@BeforeClass
	public static void boot() throws Exception {
		AppDriver.startSignedIn();
		// 新闻, below 小说 and 排行榜; each test starts and ends on its categories
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		waitForLevel(0);
	}

	// opens the first category, 国内
	static void openNews() throws Exception {
		AppDriver.key(AppDriver.FIRE);
		waitForLevel(1);
	}

	/**
	 * In these tests, level 0 is the categories, 1 is after opening one, 2 is the subscription
	 * list and 3 is an article list.
	 */
	static void waitForLevel(final int level) throws Exception {
		AppDriver.waitFor("news level " + level, new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.state() == 7 && ChapterList.currentIndex == level && HttpThread.status == 0;
			}
		});
	}

	static void backToCategories() throws Exception {
		// Each right soft key press steps back one screen. The loop has no bound and relies on
		// back leading up to level 0 of state 7.
		while (AppDriver.state() != 7 || ChapterList.currentIndex != 0) {
			AppDriver.key(AppDriver.RIGHT_SOFT);
		}
	}

	@Test
	public void readsArticlesPageByPage() throws Exception {
		openNews();
		// the categories reply is kept behind an 8-byte time stamp
		byte[] record = ReaderUtils.loadRecord("rms_news_assort1");
		// Decoding starts at offset 8 with length minus 8, so the time stamp is skipped. A result
		// above 0 also means the tag is not the first thing in the text.
		assertTrue(new String(record, 8, record.length - 8, "UTF-8").indexOf("<name>国内</name>") > 0);
		assertEquals(2, AppMain.bookList.size());

		AppDriver.key(AppDriver.FIRE);
		waitForLevel(3);
		assertEquals(10, AppMain.chapterList.size());
		assertEquals(2, ChapterList.instance.pageCount);
		// 跳转 (after 下一页) opens a box for the page number
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.enterText("2");
		// Page 2 holds the last two articles, so with ten on page 1 the category has twelve.
		AppDriver.waitFor("page 2", new AppDriver.Condition() {
			public boolean holds() {
				return ChapterList.instance.savedPage == 2 && HttpThread.status == 0 && AppMain.chapterList.size() == 2;
			}
		});

		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForText("社区食堂开张\r\n社区食堂正式开张");
		// the menu: 设置, 上一篇, 下一篇, 首页
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForText("街道举办邻里节");

		AppDriver.key(AppDriver.RIGHT_SOFT);
		waitForLevel(3);
		// The selection follows the article last read: 下一篇 from the first article leaves index 1
		// selected.
		assertEquals(1, ChapterList.listView.getSelectedIndex());
		backToCategories();
	}

	@Test
	public void previousArticleFromTopOfPageOpensLastOfPageBefore() throws Exception {
		openNews();
		AppDriver.key(AppDriver.FIRE);
		waitForLevel(3);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.waitFor("page 2", new AppDriver.Condition() {
			public boolean holds() {
				return ChapterList.instance.savedPage == 2 && HttpThread.status == 0;
			}
		});
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForText("社区食堂开张");
		// 上一篇 loads page 1 and opens its last article
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForText("图书馆开办亲子阅读会");
		assertEquals(1, ChapterList.instance.currentPage);
		// Index 9 is the last of page 1's ten entries.
		assertEquals(9, ChapterList.instance.selectedIndex);
		assertEquals(0, ReadingHistory.pageDirection);
		AppDriver.key(AppDriver.RIGHT_SOFT);
		waitForLevel(3);
		assertEquals(9, ChapterList.listView.getSelectedIndex());
		backToCategories();
	}

	@Test
	public void subscribesAndUnsubscribesCategory() throws Exception {
		openNews();
		// the menu of the sub-categories: 订阅, 我的订阅
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForToast("新闻订阅成功");
		// The same set is checked after 撤销订阅, which expects it to be empty.
		Set<String> subscribed = AppDriver.stub.subscriptions.get(NetworkRequester.sessionId);
		assertTrue(subscribed.contains("3511"));

		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		waitForLevel(2);
		assertEquals("社会", ((BookCategory) AppMain.indexPages.elementAt(0)).name);

		// 撤销订阅 empties the list: back to the categories
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForToast("撤销新闻订阅成功");
		waitForLevel(0);
		assertTrue(subscribed.isEmpty());

		// 我的订阅 with none says so and stays
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForToast("暂时没有您的订阅新闻");
		// The empty 我的订阅 reply leaves the list at level 0.
		assertEquals(0, ChapterList.currentIndex);
		backToCategories();
	}
}
