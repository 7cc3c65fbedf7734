package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import nd.framework.Main;

// the update check runs last: the reply to a book's chapters may leave this menu
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsMenuTest {

	@BeforeClass
	public static void boot() throws Exception {
		// the stub's data with a newer client version on offer
		Path data = Files.createTempDirectory("stubdata");
		for (File f : new File("stubs/data").listFiles()) {
			Files.copy(f.toPath(), data.resolve(f.getName()));
		}
		Path version = data.resolve("version.txt");
		String text = new String(Files.readAllBytes(version), "UTF-8");
		Files.write(version, text.replace("fileversion=1.0", "fileversion=2.0").getBytes("UTF-8"));
		System.setProperty("stub.data", data.toString());
		AppDriver.start();
		settle(13);
		until(new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.current() instanceof AccountScreen;
			}
		}, AppDriver.FIRE, 0, 0);
		AppDriver.signIn("reader", "secret");
		AppDriver.waitForState(2);
		// signed in, the newest notice shows for a moment and its id is kept
		assertEquals("新书上架", AppDriver.waitForScreen(Alert.class).getTitle());
		assertEquals(3, ReaderUtils.loadLastNoticeId());
	}

	static AppDriver.Condition in(final int state) {
		return new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.state() == state && HttpThread.status == 0
						&& AppDriver.current() == GameScreen.instance;
			}
		};
	}

	// The main loop misses an input that comes while it updates: the input is repeated until
	// its effect shows (a tap selects, a tap on the selection runs it).
	static void until(AppDriver.Condition effect, int key, int x, int y) throws Exception {
		for (int i = 0; i < 5 && !effect.holds(); i++) {
			if (key == 0) {
				AppDriver.tap(x, y);
			} else {
				AppDriver.key(key);
			}
		}
		AppDriver.waitFor("an input's effect", effect);
	}

	static void press(int key, int state) throws Exception {
		until(in(state), key, 0, 0);
		settle(state);
	}

	// waits for the state and for the main loop to have entered it
	static void settle(int state) throws Exception {
		AppDriver.waitFor("state " + state, in(state));
		AppDriver.frames();
	}

	// runs a row of 设置与关于 (or of the notice list), from the home grid's 设置 if need be
	static void choose(int row) throws Exception {
		while (AppDriver.current() != GameScreen.instance) {
			final Displayable shown = AppDriver.current();
			if (!(shown instanceof Alert)) {
				AppDriver.command(shown, AppMain.backCommand);
			}
			AppDriver.waitFor("the next screen", new AppDriver.Condition() {
				public boolean holds() {
					return AppDriver.current() != shown;
				}
			});
		}
		final int state = AppDriver.state();
		if (state == 2) {
			// 设置 is the grid's third row, middle cell
			int cell = (ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight) / 3;
			until(in(39), 0, ReaderUtils.screenWidth / 2, ReaderUtils.topBarHeight + cell * 5 / 2);
		}
		settle(state == 40 ? 40 : 39);
		int h = ReaderUtils.uiFontHeight + 8;
		until(new AppDriver.Condition() {
			public boolean holds() throws Exception {
				return !in(state == 40 ? 40 : 39).holds();
			}
		}, 0, 100, ReaderUtils.topBarHeight + row * h + h / 2);
	}

	static Form form(final String title) throws Exception {
		AppDriver.waitFor(title, new AppDriver.Condition() {
			public boolean holds() {
				return AppDriver.current() instanceof Form && title.equals(AppDriver.current().getTitle());
			}
		});
		return (Form) AppDriver.current();
	}

	@Test
	public void storedSettingsAreAppliedAtOnceAndAtTheNextStart() throws Exception {
		choose(0);
		Form settings = form("设置");
		ChoiceGroup font = (ChoiceGroup) settings.get(0);
		font.setSelectedIndex(font.size() - 1, true);
		((ChoiceGroup) settings.get(1)).setSelectedIndex(1, true);
		((ChoiceGroup) settings.get(2)).setSelectedIndex(2, true);
		AppDriver.command(settings, AppMain.saveCommand);
		AppDriver.waitForScreen(List.class);
		int large = Font.getFont(0, 0, 16).getHeight();
		int colour = ReaderUtils.primaryColor;
		assertEquals(large, ReaderUtils.readerFont.getHeight());
		assertEquals(2, Theme.themeIndex);
		assertEquals(Theme.bgColors[2], ReaderUtils.bgColor);
		byte[] stored = ReaderUtils.loadRecord("rms_byte_param");
		assertEquals(0, stored[0]);
		assertEquals(1, stored[1]);
		assertEquals(font.size() - 1, stored[2]);
		assertEquals(2, stored[3]);

		// the list's 用户中心 shows the signed-in account
		List menu = (List) AppDriver.current();
		menu.setSelectedIndex(2, true);
		AppDriver.command(menu, AppMain.okCommand);
		assertEquals("reader   ", ((StringItem) form("用户中心").get(1)).getText());
		// back to the canvas, home, and 退出 ends the MIDlet
		AppDriver.command(AppDriver.current(), AppMain.backCommand);
		settle(39);
		press(AppDriver.RIGHT_SOFT, 2);
		until(new AppDriver.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Main.instance;
			}
		}, AppDriver.RIGHT_SOFT, 0, 0);

		// a new start has the defaults until state 1 applies the stored settings
		ReaderUtils.setReaderFontSize(0);
		ReaderUtils.selectPalette(0);
		Theme.themeIndex = 0;
		ReaderUtils.reloadConfig();
		assertTrue(colour != ReaderUtils.primaryColor);
		NetworkRequester.loginName = null;
		NetworkRequester.sessionId = "";
		AppDriver.restart();
		settle(2);
		assertEquals(large, ReaderUtils.readerFont.getHeight());
		assertEquals(colour, ReaderUtils.primaryColor);
		assertEquals(2, Theme.themeIndex);
		assertEquals(Theme.bgColors[2], ReaderUtils.bgColor);
		// the form opens with the stored choices
		choose(0);
		settings = form("设置");
		assertEquals(1, ((ChoiceGroup) settings.get(1)).getSelectedIndex());
		assertEquals(2, ((ChoiceGroup) settings.get(2)).getSelectedIndex());
		AppDriver.command(settings, AppMain.backCommand);
	}

	@Test
	public void feedbackReachesTheService() throws Exception {
		choose(2);
		Form feedback = form("用户反馈");
		((TextField) feedback.get(0)).setString("12345");
		((TextField) feedback.get(1)).setString("字体再大一些");
		AppDriver.command(feedback, AppMain.okCommand);
		AppDriver.waitForToast("反馈成功");
		assertTrue(AppDriver.stub.feedback.contains("字体再大一些"));
		// the phone number is kept for the next feedback
		choose(2);
		feedback = form("用户反馈");
		assertEquals("12345", ((TextField) feedback.get(0)).getString());
		// an empty number is kept as none: the form opens again without an error
		((TextField) feedback.get(0)).setString("");
		((TextField) feedback.get(1)).setString("abc");
		AppDriver.command(feedback, AppMain.okCommand);
		AppDriver.waitForToast("反馈成功");
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try {
			choose(2);
			assertEquals("", ((TextField) form("用户反馈").get(0)).getString());
		} finally {
			System.setErr(err);
		}
		assertEquals("", errors.toString());
		AppDriver.command(AppDriver.current(), AppMain.backCommand);
	}

	@Test
	public void noticesListOpensOneNotice() throws Exception {
		choose(1);
		settle(40);
		assertEquals(3, AppMain.sectionList.size());
		assertEquals("新书上架", ((BookCategory) AppMain.sectionList.elementAt(0)).name);
		choose(1);
		settle(4);
		assertTrue(ReaderPage.instance.content.startsWith("本周六凌晨"));
		// the whole notice is on screen, so fire opens the next one
		until(new AppDriver.Condition() {
			public boolean holds() {
				return ReaderPage.instance.content.startsWith("欢迎使用");
			}
		}, AppDriver.FIRE, 0, 0);
		settle(4);
		press(AppDriver.RIGHT_SOFT, 40);
		press(AppDriver.RIGHT_SOFT, 39);
	}

	@Test
	public void updateCheckAfterTheFirstContentReplyStoresTheNewerVersion() throws Exception {
		// 关于 names the version the check compares with
		choose(6);
		assertEquals("\n星河熊猫看书V1.0  \n", ((StringItem) form("关于").get(1)).getText());
		AppDriver.command(AppDriver.current(), AppMain.backCommand);
		// 阅读 on a book asks for its first page of chapters; its reply is the first content reply
		AppMain.listType = 1;
		ReadingHistory.getInstance().loadPage(1);
		final String offer = "2.0|http://download.example/update/reader_0.jar|1";
		AppDriver.waitFor("the version check", new AppDriver.Condition() {
			public boolean holds() {
				return offer.equals(NetworkRequester.updateInfo) && HttpThread.status == 0;
			}
		});
		byte[] params = ReaderUtils.loadRecord("rms_params");
		assertEquals(offer, new String(params, 9, params[8], "UTF-8"));
	}
}
