package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import nd.framework.Main;
import stubserver.StubServer;

/**
 * Starts the stub server in this JVM, boots the app in MicroEmulator headless and drives it
 * through GameScreen's key and pointer events. Headless MicroEmulator never paints, so a thread
 * paints the canvas into an image, as the phone's display would.
 */
final class AppDriver {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static StubServer stub;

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
		Thread painter = new Thread() {
			public void run() {
				Image image = Image.createImage(240, 320);
				while (true) {
					try {
						if (GameScreen.instance != null) {
							GameScreen.instance.paint(image.getGraphics());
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
		StartTest.signIn("reader", "secret");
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
		final int frame = ReaderUtils.frameCounter;
		waitFor("the main loop", new Condition() {
			public boolean holds() {
				return ReaderUtils.frameCounter != frame;
			}
		});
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
		GameScreen.instance.keyPressed(code);
		GameScreen.instance.keyReleased(code);
		Thread.sleep(300);
	}

	static void tap(int x, int y) throws Exception {
		betweenFrames();
		GameScreen.instance.pointerPressed(x, y);
		GameScreen.instance.pointerReleased(x, y);
		Thread.sleep(300);
	}

	// The main loop clears the key after each update, so a key that lands during an update is
	// lost, on a phone too. Events are sent while the loop sleeps between frames.
	private static void betweenFrames() throws Exception {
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
