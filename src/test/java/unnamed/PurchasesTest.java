/*
 * Exercises paid content against the stub server: a locked novel chapter, a paid magazine issue,
 * the recharge screens and a book's pay status. The stub's coins and paid flags and
 * NetworkRequester.requestLocked are static state shared by every test. Tests set them to reach a
 * case, and the @After method resets them, while @Before returns to the home grid. Helpers
 * navigate to fixed content and read screen fields by reflection. When a purchase fails, tests
 * check that the reader's content reference is unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

public class PurchasesTest {

	@BeforeClass
	public static void boot() throws Exception {
		AppDriver.startSignedIn();
	}

	// each test starts on the home grid
	@Before
	public void home() throws Exception {
		ReaderUtils.showMainScreen();
		AppDriver.goHome();
	}

	// the billing stand-in is unpaid unless a test says otherwise
	@After
	public void unpaid() {
		// Resetting after each test keeps a raised balance or paid flag from leaking into
		// whichever test JUnit runs next.
		StubServer.coins = 0;
		StubServer.paid = false;
		NetworkRequester.requestLocked = false;
	}

	static String text(Displayable form) {
		// The form's first item must be a StringItem, or the cast throws.
		return ((StringItem) ((Form) form).get(0)).getText();
	}

	static Command command(Displayable screen, String label) throws Exception {
		// getDeclaredField finds only fields declared on the screen's own class, not inherited
		// ones, so label must name such a field.
		java.lang.reflect.Field field = screen.getClass().getDeclaredField(label);
		field.setAccessible(true);
		return (Command) field.get(screen);
	}

	// 三国演义's second page of chapters (novels, first section of the index), its 13th chapter costs 5
	static void chooseLockedChapter() throws Exception {
		AppDriver.openChapters(0, 14, 28);
		AppDriver.waitForState(6);
		// The reading history can already reopen the list on page 2. The right key is pressed only
		// otherwise, so earlier reading in other tests does not shift the selection.
		if (ReadingHistory.getInstance().pageNumber != 2) {
			AppDriver.key(AppDriver.RIGHT);
			AppDriver.waitForChapterPage(2);
		}
		// Two downs move from index 0 to index 2; the next line checks by name that this is the
		// 13th chapter.
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.DOWN);
		assertEquals("第十三回 战吕布", AppMain.chapterList.elementAt(2).toString());
		AppDriver.key(AppDriver.FIRE);
	}

	@Test
	public void aLockedChapterAsksForCoinsAndShowsNoText() throws Exception {
		String before = ReaderPage.instance.content;
		chooseLockedChapter();
		Displayable error = AppDriver.waitForScreen(ErrorScreen.class);
		assertEquals("您的熊猫币余额不足。本章价格为5熊猫币，当前余额为0熊猫币。", text(error));
		assertEquals(6, AppDriver.state());
		// The reader still holds the same content object, so no chapter text was loaded.
		assertSame(before, ReaderPage.instance.content);
		AppDriver.command(error, AppMain.backCommand);

		// with coins enough, the account screen offers the chapter; buying it is refused all the same
		StubServer.coins = 10;
		AppDriver.key(AppDriver.FIRE);
		Displayable account = AppDriver.waitForScreen(ReadingScreen.class);
		assertEquals("当前余额：10熊猫币\n", text(account));
		assertEquals("本章价格为5熊猫币，是否购买？", ((StringItem) ((Form) account).get(1)).getText());
		AppDriver.command(account, command(account, "buyCommand"));
		// The purchase is refused after it reaches the server. The checks below confirm that no
		// purchase stays pending, no dialog is shown and the chapter list is still current.
		AppDriver.waitFor("the refused purchase", new AppDriver.Condition() {
			public boolean holds() {
				return NetworkRequester.requestType == 2013 && NetworkRequester.viewState == 4;
			}
		});
		assertFalse(NetworkRequester.purchasePending);
		assertFalse(GameScreen.instance.isDialogShown());
		assertEquals(6, AppDriver.state());
		assertSame(before, ReaderPage.instance.content);
	}

	// the paid issue of 文摘月刊 (the magazines' categories, first title, second issue)
	static void buyPaidIssue() throws Exception {
		AppDriver.openChannel(2, 17);
		AppDriver.key(AppDriver.RIGHT);
		AppDriver.key(AppDriver.RIGHT);
		Thread.sleep(500);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(24);
		AppDriver.key(AppDriver.DOWN);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForState(21);
		AppDriver.waitFor("the detail", new AppDriver.Condition() {
			public boolean holds() {
				// Waiting for coin 2 ensures the paid issue's detail has replaced the earlier book
				// before fire asks to buy it.
				return HttpThread.status == 0 && ContentHolder.currentBook.coin == 2;
			}
		});
		AppDriver.key(AppDriver.FIRE);
		Displayable confirm = AppDriver.waitForScreen(PurchaseConfirmForm.class);
		// nothing is downloaded before the purchase
		assertTrue(NetworkRequester.requestType != 1397);
		AppDriver.command(confirm, command(confirm, "yesCommand"));
	}

	@Test
	public void aMagazineIssueIsBoughtOnlyWhenPaid() throws Exception {
		buyPaidIssue();
		AppDriver.waitForAlert("购买失败，请稍后再试！");
		// A failed purchase sets no status label. A paid one sets 已购买 and stores the issue id
		// 33002 in rms_bought.
		assertEquals(null, ContentHolder.currentItem.statusLabel);

		StubServer.paid = true;
		// After the failure the app is back on the detail screen, so the same confirmation can be
		// accepted with the stub now paid.
		AppDriver.waitForState(21);
		AppDriver.key(AppDriver.FIRE);
		Displayable confirm = AppDriver.waitForScreen(PurchaseConfirmForm.class);
		AppDriver.command(confirm, command(confirm, "yesCommand"));
		AppDriver.waitForAlert("购买成功！");
		assertEquals("已购买", ContentHolder.currentItem.statusLabel);
		assertEquals("33002", new String(ReaderUtils.loadRecord("rms_bought")));
	}

	@Test
	public void rechargeShowsTheBalanceThenTheOptionsAndRecordsTheSms() throws Exception {
		// 设置 → 充值中心
		AppDriver.openChannel(7, 39);
		// Four downs from the top of 设置与关于 reach 充值中心.
		for (int i = 0; i < 4; i++) {
			AppDriver.key(AppDriver.DOWN);
		}
		AppDriver.key(AppDriver.FIRE);
		Displayable account = AppDriver.waitForScreen(ReadingScreen.class);
		assertEquals("当前余额：0熊猫币\n", text(account));
		AppDriver.command(account, command(account, "rechargeCommand"));

		Form options = (Form) AppDriver.waitForScreen(HomeScreen.class);
		ChoiceGroup choice = (ChoiceGroup) options.get(0);
		assertEquals(3, choice.size());
		assertEquals("500熊猫币（5元）", choice.getString(1));
		// The second option, 500 coins for 5 yuan, is sent by SMS as command CZ500 to 10660000.
		choice.setSelectedIndex(1, true);
		((TextField) options.get(1)).setString("13900000000");
		// Clearing the last SMS lets the wait see only the message this form sends.
		SmsRecord.last = null;
		AppDriver.command(options, AppMain.okCommand);
		AppDriver.waitFor("the SMS", new AppDriver.Condition() {
			public boolean holds() {
				return SmsRecord.last != null && HttpThread.status == 0;
			}
		});
		assertEquals("CZ500", SmsRecord.last.command);
		assertEquals("10660000", SmsRecord.last.phone);
		assertEquals(0, AppMain.pageIndex);
	}

	@Test
	public void theLastLineOfABooksChapterAsksItsPayStatus() throws Exception {
		// 论语 (books, first section of the index): its first chapter fits one page
		AppDriver.openChapters(1, 15, 27);
		AppDriver.waitForState(6);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitForAlert("尊敬的用户，由于自动注册帐号与91通行证绑定异常，暂时无法进行付费操作。请稍后重启程序再试。");
		// The pay status stays 0 while the account cannot be bound.
		assertEquals(0, KeyState.payStatus);

		// with the account bound, unpaid leads to the payment form; the stand-in has no SMS for a book
		NetworkRequester.requestLocked = true;
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(6);
		AppDriver.key(AppDriver.FIRE);
		Form pay = (Form) AppDriver.waitForScreen(PaymentScreen.class);
		((TextField) pay.get(1)).setString("13900000000");
		SmsRecord.last = null;
		AppDriver.command(pay, AppMain.okCommand);
		// After the queue goes idle, a null record shows that no SMS went out.
		AppDriver.waitIdle();
		assertEquals(null, SmsRecord.last);

		// paid, the chapter's end asks nothing more
		StubServer.paid = true;
		AppDriver.key(AppDriver.RIGHT_SOFT);
		AppDriver.waitForState(6);
		AppDriver.key(AppDriver.FIRE);
		AppDriver.waitFor("the paid status", new AppDriver.Condition() {
			public boolean holds() {
				return KeyState.payStatus == 1;
			}
		});
		// Once paid, the canvas stays on screen with no payment form in front of it.
		assertSame(GameScreen.instance, AppDriver.current());
	}
}
