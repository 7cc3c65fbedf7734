package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FavoritesTest {

	@BeforeClass
	public static void boot() throws Exception {
		AppDriver.startSignedIn();
	}

	@Before
	public void home() throws Exception {
		AppDriver.goHome();
	}

	// 图书, the first section's 更多: 论语, 诗经, 史记
	static void openBookList() throws Exception {
		AppDriver.openChannel(1, 15);
		for (int i = 0; i < 4; i++) {
			AppDriver.key(AppDriver.DOWN);
		}
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
	}

	// an option of the options menu on the selected row, then the toast it shows
	static void option(int index, String toast) throws Exception {
		AppMain.toastMessage = null;
		AppDriver.key(AppDriver.LEFT_SOFT);
		for (int i = 0; i < index; i++) {
			AppDriver.key(AppDriver.DOWN);
		}
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForToast(toast);
	}

	@Test
	public void twoBooksKeptOnTheShelfThenRemoved() throws Exception {
		openBookList();
		option(0, "添加收藏成功");
		AppDriver.key(AppDriver.DOWN);
		option(0, "添加收藏成功");
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(15);
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(2);

		// 书架: the lists of the kinds; 图书收藏 is the second
		AppDriver.openChannel(5, 16);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		assertEquals("论语,诗经", AppDriver.names());
		option(0, "撤销收藏成功");
		assertEquals("诗经", AppDriver.names());
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(16);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		assertEquals("诗经", AppDriver.names());
		// the last one removed, the list is left for the shelf, where the kind's list is empty
		option(0, "撤销收藏成功");
		AppDriver.waitForState(16);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForAlert("暂时没有您要的内容");
		assertEquals(16, AppDriver.state());
		// out of the shelf, a list offers 添加收藏 again
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(2);
		openBookList();
		option(0, "添加收藏成功");
	}

	// 小说's home: the first section's first novel, kept through the option 收藏
	@Test
	public void addingANovelTwiceShowsTheServersError() throws Exception {
		AppDriver.openChannel(0, 14);
		AppDriver.key(AppDriver.DOWN);
		option(1, "添加收藏成功");
		// the menu keeps the option last chosen
		option(0, "该作品已在收藏中");
		assertEquals("[30001]", String.valueOf(AppDriver.stub.favourites.get("reader|novel")));
	}

	@Test
	public void rankingsListMovesAndGoesBackHome() throws Exception {
		AppDriver.openChannel(4, 12);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		assertEquals(1, RankScreen.rankList.getSelectedIndex());
		AppDriver.key(AppDriver.UP);
		assertEquals(0, RankScreen.rankList.getSelectedIndex());
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(2);
	}
}
