package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocalReaderTest {

	static File books;

	// paragraph i of every book; every 7th is an empty line
	static String paragraph(int i) {
		return i % 7 == 6 ? "" : "第" + i + "段：春风又绿江南岸，明月何时照我还。春风又绿江南岸，明月何时照我还。";
	}

	static void writeBook(String name, String charset, byte[] bom, String lineEnd) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(books, name));
		out.write(bom);
		for (int i = 0; i < 400; i++) {
			out.write((paragraph(i) + lineEnd).getBytes(charset));
		}
		out.close();
	}

	@BeforeClass
	public static void boot() throws Exception {
		// MicroEmulator's JSR-75 roots are the folders under ~/.microemulator/filesystem/
		File home = Files.createTempDirectory("reader-home").toFile();
		System.setProperty("user.home", home.getPath());
		books = new File(home, ".microemulator/filesystem/c/books");
		books.mkdirs();
		byte[] utf8Bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
		writeBook("utf8.txt", "UTF-8", utf8Bom, "\n");
		writeBook("gb.txt", "GB2312", new byte[0], "\r\n");
		writeBook("marks.txt", "UTF-8", utf8Bom, "\n");
		writeBook("resume.txt", "GB2312", new byte[0], "\r\n");
		writeBook("gone.txt", "GB2312", new byte[0], "\r\n");
		new FileOutputStream(new File(books, "empty.txt")).close();

		AppDriver.startSignedIn();
		// the home grid's last entry, 本地书籍, lists the roots
		press(AppDriver.LEFT);
		press(AppDriver.FIRE);
		choose("c/");
		choose("books/");
		listed("utf8.txt");
	}

	static void listed(final String name) throws Exception {
		AppDriver.waitFor(name + " in the file list", new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.current() == FileBrowser.fileList && indexOf(name) >= 0;
			}
		});
	}

	static int indexOf(String name) {
		for (int i = 0; i < FileBrowser.fileList.size(); i++) {
			if (FileBrowser.fileList.getString(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	static void choose(String name) throws Exception {
		listed(name);
		FileBrowser.fileList.setSelectedIndex(indexOf(name), true);
		AppDriver.command(FileBrowser.fileList, AppMain.okCommand);
	}

	static Object field(String name) throws Exception {
		Field f = BookReader.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(BookReader.instance);
	}

	// the first paragraph not scrolled above the top of the page
	static Paragraph top() throws Exception {
		TextPager pager = (TextPager) field("document");
		// a copy, as the reader's loop changes the list meanwhile
		Vector list = pager == null ? null : pager.getVisibleParagraphs();
		Object[] visible = list == null ? new Object[0] : list.toArray();
		for (int i = 0; i < visible.length; i++) {
			Paragraph p = (Paragraph) visible[i];
			if (p.y + p.getHeight() > BookReader.scrollOffset) {
				return p;
			}
		}
		return null;
	}

	static Paragraph read(String name) throws Exception {
		choose(name);
		AppDriver.waitFor(name + " in the reader", new AppDriver.Condition() {
			public boolean holds() throws Exception {
				return AppDriver.state() == 33 && AppDriver.current() == GameScreen.instance
						&& !((Boolean) field("reloadPending")).booleanValue()
						&& (top() != null || field("errorMessage") != null);
			}
		});
		AppDriver.frames();
		return top();
	}

	// a key, then two turns of the main loop: the key's work is done when the next key comes
	static void press(int code) throws Exception {
		GameScreen.instance.keyPressed(code);
		GameScreen.instance.keyReleased(code);
		AppDriver.frames();
	}

	static void leave() throws Exception {
		press(AppDriver.RIGHT_SOFT);
		AppDriver.waitFor("the file list", new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.current() == FileBrowser.fileList;
			}
		});
	}

	static void menu(int item) throws Exception {
		press(AppDriver.LEFT_SOFT);
		OptionMenu menu = (OptionMenu) field("menu");
		for (int i = 0; i < 4 && menu.getSelectedIndex() != item; i++) {
			press(AppDriver.DOWN);
		}
		assertEquals(item, menu.getSelectedIndex());
		press(AppDriver.FIRE);
	}

	static String label(Vector marks, int i) {
		return ((XmlNode) ((XmlNode) marks.elementAt(i)).getChildren().elementAt(1)).getText();
	}

	// moves the 定位书签 list down to the mark
	static void selectMark(String name) throws Exception {
		Vector marks = ReaderUtils.loadMarks(BookReader.instance.getFilePath());
		for (int i = 0; !label(marks, i).equals(name); i++) {
			press(AppDriver.DOWN);
		}
	}

	static void assertShows(int index, Paragraph p) {
		assertEquals(index, p.index);
		assertEquals(paragraph(index), p.getText());
	}

	@Test
	public void opensUtf8AndGb2312BooksAtTheirFirstLines() throws Exception {
		assertShows(0, read("utf8.txt"));
		assertEquals("file:///c/books/utf8.txt", BookReader.instance.getFilePath());
		leave();
		assertShows(0, read("gb.txt"));
		Vector visible = ((TextPager) field("document")).getVisibleParagraphs();
		assertShows(1, (Paragraph) visible.elementAt(1));
		leave();
	}

	@Test
	public void bookmarkJumpsBackToItsParagraphAndIsDeleted() throws Exception {
		read("marks.txt");
		press(AppDriver.RIGHT);
		press(AppDriver.RIGHT);
		Paragraph marked = top();
		assertTrue(marked.index > 5);

		// the form offers the start of the paragraph at the top as the mark's name; a name may hold
		// markup characters
		assertEquals(marked.getText().substring(0, 30), addBookmark("第二页 <b> & c"));
		press(AppDriver.LEFT);
		press(AppDriver.LEFT);
		assertShows(0, top());

		menu(1);
		assertNotNull(BookReader.instance.locator);
		selectMark("第二页 <b> & c");
		press(AppDriver.FIRE);
		assertEquals(null, BookReader.instance.locator);
		assertShows(marked.index, top());

		// 删除 on the mark, then the list holds only the last position
		menu(1);
		selectMark("第二页 <b> & c");
		press(AppDriver.LEFT_SOFT);
		Vector marks = ReaderUtils.loadMarks("file:///c/books/marks.txt");
		assertEquals(1, marks.size());
		assertEquals("最后阅读位置", label(marks, 0));
		press(AppDriver.RIGHT_SOFT);
		leave();
	}

	// held, key 6 pages on every frame
	static void holdPageDownPast(final int index) throws Exception {
		GameScreen.instance.keyPressed('6');
		AppDriver.waitFor("paragraph " + index, new AppDriver.Condition() {
			public boolean holds() throws Exception {
				return top().index > index;
			}
		});
		GameScreen.instance.keyReleased('6');
		AppDriver.frames();
	}

	// 添加书签 under the name given; returns the name the form offered
	static String addBookmark(String name) throws Exception {
		menu(0);
		TextField field = (TextField) ((Form) AppDriver.waitForScreen(Form.class)).get(0);
		String offered = field.getString();
		field.setString(name);
		AppDriver.command(AppDriver.current(), AppMain.okCommand);
		AppDriver.waitForCanvas();
		AppDriver.frames();
		return offered;
	}

	@Test
	public void reopeningResumesWhereTheBookWasLeft() throws Exception {
		read("resume.txt");
		// both places lie past the 12 screens that a new open reads ahead
		holdPageDownPast(150);
		Paragraph marked = top();
		addBookmark("远处");
		holdPageDownPast(250);
		Paragraph left = top();
		int line = BookReader.currentLine;
		leave();
		Paragraph back = read("resume.txt");
		assertShows(left.index, back);
		assertEquals(line, BookReader.currentLine);

		// the mark is found again, and the paragraphs after it follow on down the page
		menu(1);
		selectMark("远处");
		press(AppDriver.FIRE);
		assertShows(marked.index, top());
		Vector visible = ((TextPager) field("document")).getVisibleParagraphs();
		for (int i = 1; i < visible.size(); i++) {
			Paragraph p = (Paragraph) visible.elementAt(i - 1);
			assertShows(p.index + 1, (Paragraph) visible.elementAt(i));
			assertEquals(p.y + p.getHeight(), ((Paragraph) visible.elementAt(i)).y);
		}
		leave();
	}

	@Test
	public void missingAndEmptyFilesShowTheirError() throws Exception {
		listed("gone.txt");
		new File(books, "gone.txt").delete();
		read("gone.txt");
		assertEquals("文件打不开", field("errorMessage"));
		leave();
		read("empty.txt");
		assertEquals("空文件", field("errorMessage"));
		leave();
	}
}
