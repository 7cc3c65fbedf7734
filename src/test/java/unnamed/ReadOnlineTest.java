package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReadOnlineTest {

	@BeforeClass
	public static void boot() throws Exception {
		AppDriver.startSignedIn();
	}

	@Before
	public void home() throws Exception {
		AppDriver.goHome();
	}

	static int line() throws Exception {
		return (Integer) field("currentLine");
	}

	static Object field(String name) throws Exception {
		Field field = ReaderPage.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(ReaderPage.instance);
	}

	@Test
	public void readsAChapterStepsToTheNextAndComesBackToTheSavedPlace() throws Exception {
		// novels, the first section of the index: 三国演义's detail, then its first page of chapters
		AppDriver.openChapters(0, 14, 28);
		AppDriver.waitForState(6);
		assertEquals(10, AppMain.chapterList.size());
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.waitForChapterPage(2);
		assertEquals("第十一回 救孔融", AppMain.chapterList.elementAt(0).toString());
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForText("刘备领兵救援北海孔融");
		// the menu: 设置, 上一章, 下一章, 首页
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.waitForText("陶谦年老多病");
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		assertEquals(3, line());

		// the app ends and starts again; the book opens where it was left
		AppDriver.restart();
		AppDriver.waitForState(2);
		AppDriver.openChapters(0, 14, 28);
		AppDriver.waitForText("陶谦年老多病");
		assertEquals(3, line());
		// with the session gone, 下一章 fetches the chapters after a new sign-in, then opens the next
		// one: 第十三回, which asks for its 5 coins
		NetworkRequester.sessionId = "";
		AppDriver.key(AppDriver.LEFT_SOFT);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.LEFT_SOFT);
		Displayable error = AppDriver.waitForScreen(ErrorScreen.class);
		assertTrue(PurchasesTest.text(error).indexOf("本章价格为5熊猫币") > 0);
		AppDriver.command(error, AppMain.backCommand);
		AppDriver.waitForCanvas();
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(6);
		assertEquals("第十一回 救孔融", AppMain.chapterList.elementAt(0).toString());
		assertEquals(1, ReadingHistory.getInstance().pageOffset % 10);
	}

	@Test
	public void readsABookChapterFromItsPageAddress() throws Exception {
		// books, the first section of the index: 论语's detail, then its chapters
		AppDriver.openChapters(1, 15, 27);
		AppDriver.waitForState(6);
		assertEquals("学而第一,为政第二", AppMain.chapterList.elementAt(0) + "," + AppMain.chapterList.elementAt(1));
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForText("子曰：“温故而知新");
		assertEquals(1, ReadingHistory.getInstance().pageOffset);

		// taps on the lower third turn pages no further than the page-down key does
		for (int i = 0; i < 3; i++) {
			AppDriver.tap(10, ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight - 5);
		}
		int lines = ((String[]) field("lines")).length;
		assertEquals(Math.max(0, lines - (Integer) field("linesPerPage") / 2), line());
	}

	@Test
	public void aChapterOfTwoCharactersOpensInTheReader() throws Exception {
		// novels: 西游记, the second title, and its third chapter
		AppDriver.openChannel(0, 14);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(28);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(6);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForText("待续");
	}

	@Test
	public void aSavedPlaceWithoutItsTailCodeTakesItsIdsLastDigits() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// type, record id 7, url, time, width, height, pages, page, no hashes, offset 2, no text
		out.writeByte(3);
		out.writeInt(7);
		out.writeUTF("a");
		out.writeLong(0);
		out.writeInt(0);
		out.writeInt(1);
		out.writeInt(1);
		out.writeByte(0);
		out.writeByte(2);
		out.writeInt(0);
		Constructor<ReadingHistory> constructor = ReadingHistory.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		ReadingHistory history = constructor.newInstance();
		history.decodeRecord(bytes.toByteArray());
		assertEquals(2, history.pageOffset);
		assertEquals("7", history.tailCode);
	}
}
