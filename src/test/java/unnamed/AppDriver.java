package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import nd.framework.Main;
import stubserver.StubServer;

/**
 * Starts the stub server in this JVM, boots the app in MicroEmulator headless and drives it
 * through the emulator's input method, as the keyboard does, and GameScreen's pointer events.
 * Headless MicroEmulator never paints, so a thread paints the canvas into an image while it is
 * shown (GameScreen not paused), as the phone's display would.
 */
final class AppDriver {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static StubServer stub;

	// how often the canvas has been painted
	static volatile int paints;

	interface Condition {
		boolean holds() throws Exception;
	}

	static void start(String... options) throws Exception {
		stub = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
		String[] args = {"--rms", "memory", "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem"};
		String[] all = new String[args.length + options.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(options, 0, all, args.length, options.length);
		all[all.length - 1] = "nd.framework.Main";
		Headless.main(all);
		final Field paused = GameScreen.class.getDeclaredField("paused");
		paused.setAccessible(true);
		Thread painter = new Thread() {
			public void run() {
				Image image = Image.createImage(240, 320);
				while (true) {
					try {
						if (GameScreen.instance != null && paused.getByte(GameScreen.instance) == 0) {
							GameScreen.instance.paint(image.getGraphics());
							paints++;
						}
						Thread.sleep(40);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		};
		painter.setDaemon(true);
		painter.start();
		waitForMainLoop();
	}

	// boots the app, passes the first-run guide and signs in; returns on the home grid once the
	// notice that the sign-in brings has come and gone
	static void startSignedIn() throws Exception {
		start();
		waitForState(13);
		key(FIRE);
		signIn("reader", "secret");
		Condition atHome = new Condition() {
			public boolean holds() {
				return AppMain.loggedIn && current() == GameScreen.instance && state() == 2 && HttpThread.status == 0;
			}
		};
		waitFor("home", atHome);
		Thread.sleep(300);
		waitFor("home after the notice", atHome);
	}

	// keys reach the screens once GameScreen's main loop runs, after its screens are built
	static void waitForMainLoop() throws Exception {
		waitFor("the first screen", new Condition() {
			public boolean holds() {
				return GameScreen.instance != null && ReaderUtils.getDisplay().getCurrent() != null;
			}
		});
		frames();
	}

	// two turns of the main loop, then past the turn's update, which takes only the keys pressed before it
	static void frames() throws Exception {
		for (int i = 0; i < 2; i++) {
			final int frame = ReaderUtils.frameCounter;
			waitFor("the main loop", new Condition() {
				public boolean holds() {
					return ReaderUtils.frameCounter != frame;
				}
			});
		}
		Thread.sleep(50);
	}

	static void signIn(String name, String password) throws Exception {
		AccountScreen form = (AccountScreen) waitForScreen(AccountScreen.class);
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(password);
		command(form, AppMain.okCommand);
	}

	// back to the home grid from where the last test left
	static void goHome() throws Exception {
		for (int i = 0; i < 6 && state() != 2; i++) {
			// keys reach the screen only while no alert covers it
			waitForCanvas();
			key(RIGHT_SOFT);
			waitIdle();
		}
		waitForState(2);
	}

	// a channel of the home grid, by its place in Channels.names
	static void openChannel(int channel, int state) throws Exception {
		// home keeps the channel last entered selected
		for (int i = Channels.current; i > channel; i--) {
			key(LEFT);
		}
		for (int i = Channels.current; i < channel; i++) {
			key(RIGHT);
		}
		key(FIRE);
		waitForState(state);
	}

	// the first title of the index's first section (novels: 三国演义, books: 论语): its detail, then 阅读
	static void openChapters(int channel, int index, int detail) throws Exception {
		openChannel(channel, index);
		key(DOWN);
		key(FIRE);
		waitForState(detail);
		key(FIRE);
	}

	static void waitForChapterPage(final int page) throws Exception {
		waitFor("chapter page " + page, new Condition() {
			public boolean holds() {
				return HttpThread.status == 0 && ReadingHistory.getInstance().pageNumber == page;
			}
		});
	}

	static void waitIdle() throws Exception {
		waitFor("the request", new Condition() {
			public boolean holds() {
				return HttpThread.status == 0;
			}
		});
	}

	static Displayable waitForScreen(final Class<?> type) throws Exception {
		waitFor(type.getName(), new Condition() {
			public boolean holds() {
				return type.isInstance(current()) && HttpThread.status == 0;
			}
		});
		return current();
	}

	static void waitForCanvas() throws Exception {
		waitFor("the canvas", new Condition() {
			public boolean holds() {
				return current() == GameScreen.instance;
			}
		});
	}

	// the alert shows, then the app's screen comes back
	static void waitForAlert(final String text) throws Exception {
		waitFor(text, new Condition() {
			public boolean holds() {
				return current() instanceof Alert && text.equals(((Alert) current()).getString());
			}
		});
		waitForCanvas();
	}

	// a page number past the last is refused: the alert, then the box again, whose 返回 goes back
	static void enterRefusedPage(String page) throws Exception {
		final TextBox box = (TextBox) waitForScreen(TextBox.class);
		enterText(page);
		waitFor("页码超出范围", new Condition() {
			public boolean holds() {
				return current() instanceof Alert && "页码超出范围".equals(((Alert) current()).getString());
			}
		});
		waitFor("the box again", new Condition() {
			public boolean holds() {
				return current() == box;
			}
		});
		command(box, AppMain.backCommand);
		waitForCanvas();
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(text, new Condition() {
			public boolean holds() {
				return text.equals(AppMain.toastMessage) && HttpThread.status == 0;
			}
		});
	}

	// the reader (state 4) shows the text
	static void waitForText(final String text) throws Exception {
		waitFor(text, new Condition() {
			public boolean holds() {
				return state() == 4 && HttpThread.status == 0 && ReaderPage.instance.content.startsWith(text);
			}
		});
	}

	static void enterText(String text) throws Exception {
		TextBox box = (TextBox) waitForScreen(TextBox.class);
		box.setString(text);
		command(box, AppMain.okCommand);
	}

	// the titles of the list, as the list screen shows them
	static String names() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < AppMain.bookList.size(); i++) {
			sb.append(i > 0 ? "," : "").append(AppMain.bookList.elementAt(i));
		}
		return sb.toString();
	}

	// Ends the MIDlet as the app's own exit does, then starts it again in the same emulator.
	static void restart() throws Exception {
		GameScreen old = GameScreen.instance;
		old.stopGame();
		waitFor("the MIDlet to end", new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Main.instance || Main.instance == null;
			}
		}, 5000);
		// a new start begins with the statics a fresh VM would have for the screen
		GameScreen.instance = null;
		GameScreen.currentState = 0;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitForMainLoop();
	}

	static Displayable current() {
		return Display.getDisplay(Main.instance).getCurrent();
	}

	// presses a command of an LCDUI screen, as the phone's soft keys do
	static void command(Displayable screen, Command command) throws Exception {
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(screen)).commandAction(command, screen);
	}

	static int state() {
		return GameScreen.currentState;
	}

	static void key(int code) throws Exception {
		betweenFrames();
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object button : DeviceFactory.getDevice().getButtons()) {
			if (((J2SEButton) button).getKeyCode() == code) {
				input.buttonPressed((J2SEButton) button, '\0');
				input.buttonReleased((J2SEButton) button, '\0');
			}
		}
		Thread.sleep(300);
	}

	static void tap(int x, int y) throws Exception {
		betweenFrames();
		GameScreen.instance.pointerPressed(x, y);
		GameScreen.instance.pointerReleased(x, y);
		Thread.sleep(300);
	}

	// The main loop clears the key after each update, so a key that lands during an update is
	// lost, on a phone too. Events are sent while the loop sleeps between frames, once the screen
	// has been painted since the last one, as a person acts on what the screen shows.
	private static void betweenFrames() throws Exception {
		final int seen = paints;
		waitFor("the screen to paint", new Condition() {
			public boolean holds() {
				return paints > seen;
			}
		}, 3000);
		Field field = GameScreen.class.getDeclaredField("thread");
		field.setAccessible(true);
		final Thread loop = (Thread) field.get(GameScreen.instance);
		waitFor("the main loop to sleep", new Condition() {
			public boolean holds() {
				return loop == null || loop.getState() == Thread.State.TIMED_WAITING;
			}
		}, 3000);
	}

	static void waitFor(String what, Condition condition) throws Exception {
		waitFor(what, condition, 15000);
	}

	static void waitFor(String what, Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + state()
						+ ", screen " + current() + ")");
			}
			Thread.sleep(50);
		}
	}

	static void waitForState(final int state) throws Exception {
		waitFor("state " + state, new Condition() {
			public boolean holds() {
				return state() == state && HttpThread.status == 0;
			}
		});
	}
}
