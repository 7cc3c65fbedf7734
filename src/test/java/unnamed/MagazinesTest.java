package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MagazinesTest {

	@BeforeClass
	public static void boot() throws Exception {
		AppDriver.startSignedIn();
	}

	// each test starts on the magazines screen (17), entered from the home grid
	@Before
	public void openMagazines() throws Exception {
		AppDriver.goHome();
		AppDriver.openChannel(2, 17);
	}

	static void waitUntil(String what, final AppDriver.Condition condition) throws Exception {
		AppDriver.waitFor(what, new AppDriver.Condition() {
			public boolean holds() throws Exception {
				return HttpThread.status == 0 && condition.holds();
			}
		});
	}

	static Object value(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static boolean panelOpen(String name) throws Exception {
		Object panel = value(GameScreen.instance.readerMenu, ReaderMenu.class, name);
		return (Boolean) panel.getClass().getMethod("isVisible").invoke(panel);
	}

	// the detail of 文摘月刊 第12期 arrives, then its cover
	static void waitForIssue() throws Exception {
		AppDriver.waitForState(21);
		waitUntil("the cover", new AppDriver.Condition() {
			public boolean holds() {
				return ContentHolder.coverImage != null;
			}
		});
		assertEquals("文摘月刊 第12期", ContentHolder.currentBook.name);
	}

	@Test
	public void readsAnIssueFromATitlesIssueList() throws Exception {
		// the categories tab lists the titles; the first title's issues fill two list pages
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.key(AppDriver.RIGHT);
		Thread.sleep(500);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(24);
		assertEquals(3301, Config.selectedId);
		assertEquals(2, ContentHolder.listPageCount);
		AppDriver.key(AppDriver.RIGHT);
		waitUntil("list page 2", new AppDriver.Condition() {
			public boolean holds() {
				return ContentHolder.listPage == 2;
			}
		});

		// its second issue: the detail arrives, then its cover
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		waitForIssue();
		assertEquals(80, ContentHolder.coverImage.getWidth());

		// reading downloads the issue and opens its first page
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(22);
		assertEquals(3, ContentHolder.pageCount);
		assertEquals(0, ContentHolder.pageIndex);
		assertEquals(3, ContentHolder.currentPage.getLinks().size());

		// the first link goes to page 3, whose first link opens a text layer
		AppDriver.key(AppDriver.FIRE);
		waitUntil("page 3", new AppDriver.Condition() {
			public boolean holds() {
				return ContentHolder.pageIndex == 2;
			}
		});
		AppDriver.key(AppDriver.FIRE);
		assertTrue(panelOpen("infoPanel"));
		AppDriver.key(AppDriver.RIGHT_SOFT);
		assertFalse(panelOpen("infoPanel"));
		assertEquals(22, AppDriver.state());
		assertNotNull(ContentHolder.currentPage);
		assertEquals(2, ContentHolder.pageIndex);

		// menu 跳转 (the last entry): page 2
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.UP);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.enterText("2");
		waitUntil("page 2", new AppDriver.Condition() {
			public boolean holds() {
				// and its links are set up
				return ContentHolder.pageIndex == 1 && NetworkRequester.viewState == 0;
			}
		});
		// its first link opens 卷首语; a tap on the lower band turns it by the lines the panel holds
		AppDriver.key(AppDriver.FIRE);
		Object panel = value(GameScreen.instance.readerMenu, ReaderMenu.class, "infoPanel");
		int top = (Integer) value(panel, ScrollableText.class, "textY");
		int pitch = (Integer) value(panel, ScrollableText.class, "lineSpacing");
		int page = (((Overlay) panel).getHeight() - 20) / pitch * pitch;
		AppDriver.tap(10, ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight - 5);
		assertEquals(top - page, value(panel, ScrollableText.class, "textY"));
		AppDriver.key(AppDriver.RIGHT_SOFT);
		assertFalse(panelOpen("infoPanel"));

		// back to the detail, then to the list
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(21);
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(24);
	}

	@Test
	public void aGzippedIssueReadsAsThePlainOne() throws Exception {
		InputStream in = new URL("http://service.example/zine/33014/pages").openStream();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(zipped);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		ContentHolder.parseCatalog(zipped.toByteArray());
		assertEquals(3, ContentHolder.pageCount);
		ContentHolder.goToPage(2);
		assertEquals(3, ContentHolder.currentPage.getLinks().size());
		assertEquals("插图说明：夜空中的北斗七星。", ((BaseLayer) ContentHolder.currentPage.getChildren().elementAt(0)).getText());
		assertTrue(ContentHolder.currentPage.getChildren().elementAt(1) instanceof GroupLayer);
	}

	@Test
	public void indexOpensAnIssueAndASectionsList() throws Exception {
		// the first section, expanded: its first issue, then its "更多" after its four issues
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		waitForIssue();
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(17);
		for (int i = 0; i < 4; i++) {
			AppDriver.key(AppDriver.DOWN);
		}
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(20);
		assertEquals(5, ContentHolder.zineRecordNum);
	}

	@Test
	public void searchForAWordOfATitleListsItsIssues() throws Exception {
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.enterText("科普");
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(23);
		assertEquals(2, ContentHolder.zineRecordNum);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(21);
		waitUntil("the detail", new AppDriver.Condition() {
			public boolean holds() {
				return ContentHolder.currentBook.name.startsWith("科普天地");
			}
		});
	}
}
