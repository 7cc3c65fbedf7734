package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import stubserver.StubServer;

public class StartTest {

	@BeforeClass
	public static void boot() throws Exception {
		AppDriver.start();
	}

	@Test
	public void firstStartGoesThroughGuideAndSignInToHome() throws Exception {
		AppDriver.waitForState(13);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.signIn("carol", "");
		AppDriver.waitForToast("登录失败");
		assertEquals("", NetworkRequester.sessionId);
		// the next start, the guide done and no account kept, opens on the account form; a refused
		// sign-in never reaches the home grid there: the form comes again
		AppDriver.restart();
		StubServer.delay = 500;
		AppDriver.signIn("carol", "");
		AppDriver.waitForToast("登录失败");
		StubServer.delay = 0;
		AppDriver.waitForScreen(AccountScreen.class);
		assertEquals(1, AppDriver.state());
		AppDriver.signIn("reader", "secret");
		AppDriver.waitForState(2);
		assertTrue(AppDriver.stub.sessions.containsKey(NetworkRequester.sessionId));
		assertEquals("reader", AppDriver.stub.sessions.get(NetworkRequester.sessionId));
		// signed in, the app checks for notices once and shows the newest for a moment
		AppDriver.waitFor("the notice check", new AppDriver.Condition() {
			public boolean holds() {
				return AppMain.loggedIn && AppDriver.current() == GameScreen.instance;
			}
		});

		// a second start reads the stored account and goes straight home, signed in later on demand
		NetworkRequester.loginName = null;
		NetworkRequester.sessionId = "";
		// as in a new VM: no request made yet, the notice check still to come
		AppMain.loggedIn = false;
		AppMain.readStatus = 0;
		HttpThread.instance = null;
		AppDriver.restart();
		AppDriver.waitForState(2);
		assertEquals("reader", NetworkRequester.loginName);
		assertTrue(AppDriver.current() instanceof GameScreen);

		// the first request (feedback) signs in first and is replayed after the sign-in's reply, which
		// saves the account; its store opens 400 ms late here, so the main loop turns meanwhile, and
		// no other request (the notice check) may start before the replay
		final Common emulator = (Common) MIDletBridge.getMicroEmulator();
		final RecordStoreManager stores = emulator.getRecordStoreManager();
		final int[] saves = {0, 0};
		emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(StartTest.class.getClassLoader(),
				new Class[] {RecordStoreManager.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("openRecordStore") && "rms_userinfo".equals(args[0])) {
					HttpThread request = HttpThread.instance;
					Thread.sleep(400);
					saves[0]++;
					if (HttpThread.instance != request) saves[1]++;
				}
				return method.invoke(stores, args);
			}
		}));
		// a reply whose code is not 0 shows the server's error: feedback with no text, from 设置
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(39);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.command(AppDriver.waitForScreen(Form.class), AppMain.okCommand);
		AppDriver.waitForToast("反馈内容不能为空");
		assertTrue(AppDriver.stub.feedback.isEmpty());
		emulator.setRecordStoreManager(stores);
		assertEquals(1, saves[0]);
		assertEquals("a request started between the sign-in and its replay", 0, saves[1]);
	}
}
