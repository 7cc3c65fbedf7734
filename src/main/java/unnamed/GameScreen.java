/*
 * Runs the app's full-screen MIDP canvas, turning key presses, taps and drags into small action
 * codes and driving a loop thread that updates and then repaints whichever screen object the byte
 * screenState selects. Input handlers write keyAction, heldKey and pendingAction, and the loop's
 * update switch reads them. The loop then copies currentState into screenState, so a changeState
 * call takes effect at the end of a frame; it clears keyAction and waits until paint raises
 * needsRepaint. paint draws a loading view in place of the screen when one exists, a dialog over
 * it and a toast on top. The thread's first pass picks soft-key codes, builds the screen objects
 * and leaves the splash for the guide, channels or AppMain.returnToMain; stopGame ends the loop
 * and the MIDlet is destroyed from the loop thread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import nd.framework.Main;

// 主画布类，负责按键、触屏、绘制和主循环
public final class GameScreen extends Canvas implements Runnable
{
	// 主循环线程
	private Thread thread;
	
	// GameScreen的静态实例，方便从应用程序的任意处调用
	public static GameScreen instance;
	
	// 主循环本次开始执行的时间
	private static long lastFrameTime;
	
	// 主循环每次的间隔时间
	private int frameDelay = 100;
	
	// 主循环的控制变量
	private byte running;
	
	// 绘制完成标志，主循环在其置1之前等待
	private byte needsRepaint;
	
	// 画布隐藏（暂停）标志
	private byte paused;
	
	// 主循环中将通过screenState字段的值进行分支判断，从而实现不同状态下的不同的处理方式
	public byte screenState;
	/**
	 * Set by changeState to the screenState in force when it was called, so it records the screen
	 * shown before the change; repeated or nested changeState calls in one frame all record that
	 * same screen.
	 */
	public byte previousState;
	
	/**
	 * Set to 1 only by stopGame; run checks it once the loop ends to decide whether to destroy the
	 * MIDlet.
	 */
	private byte exitRequested;
	
	// 初始化完成标志
	private byte initialized;
	/**
	 * Static target state written by changeState; the loop copies it into screenState once per
	 * frame after the update switch, and run writes it directly during startup.
	 */
	public static byte currentState;
	
	// 启动logo图片变量
	private Image logoImage;
	
	// 加载视图、对话框视图
	private LoadingView loadingView;
	/**
	 * Non-null while a dialog is up: paint draws it over the current screen, and showDialog,
	 * getDialog and isDialogShown all test this reference.
	 */
	private DialogView dialogView;

	/**
	 * The screen objects below are built in run's first pass and chosen by a number in the update,
	 * paint and pointer switches, for example channels as state 2, readerPage 4, bookListScreen 6
	 * and chapterList 7.
	 */
	private Channels channels;
	
	private ReaderPage readerPage;
	
	public BookListScreen bookListScreen;
	
	private ChapterList chapterList;

	private ItemPager itemPager;
	
	// 软键码设置屏幕
	private KeySetupScreen keySetupScreen;
	
	private RankScreen rankScreen;
	
	private GuideScreen guideScreen;
	
	private NovelScreen novelScreen;
	
	/**
	 * bookScreen and comicScreen share the MainScreen type, are built with different titles in
	 * run, and serve states 15 and 18.
	 */
	private MainScreen bookScreen;
	
	public Bookshelf bookshelf;
	
	private MagazineScreen magazineScreen;
	
	private MainScreen comicScreen;
	
	private PageJumpScreen pageJumpScreen;
	
	public FavoriteScreen favoriteScreen;
	
	public ArticleListScreen articleListScreen;
	
	public ReaderMenu readerMenu;
	
	private HistoryScreen historyScreen;
	
	private Config config;
	
	private FeedbackScreen feedbackScreen;
	
	private FeaturedScreen featuredScreen;
	
	private MainMenuScreen mainMenuScreen;
	
	public ContentScreen contentScreen;
	
	public RecipeScreen recipeScreen;
	
	public VideoListScreen videoListScreen;
	
	public VideoPlayerScreen videoPlayerScreen;
	
	public MessageScreen messageScreen;
	
	private MoreScreen moreScreen;
	
	private BookReader bookReader;
	
	private NavigationScreen navigationScreen;
	
	
	// 左右软键的键码（软键码会因手机型号的不同而变化）
	public static byte leftSoftKey = -6;
	/**
	 * Both soft-key codes fit a byte and are compared against the byte-cast key code; run replaces
	 * them from the keyset record on devices that are neither a listed platform nor touch-capable.
	 */
	public static byte rightSoftKey = -7;
	
	// 最后一次按键的键码
	public static byte lastKeyCode;
	
	// 延时按键动作，在绘制结束后转为当前按键动作
	public static byte pendingAction = (byte)-100;
	
	// 按键动作，如方向上下左右/左右功能键等
	public byte keyAction = (byte)-100;
	
	// 持续按下的按键动作，按键释放后清除
	private byte heldKey = (byte)-100;
	
	// 触摸点X、Y坐标变量
	private int startX;
	private int startY;
	/**
	 * Reference point for pointerDragged: it moves to the current y only when a drag step passes
	 * its threshold, so slow movements add up until they count.
	 */
	private int lastDragY;
	
	// 配置参数
	public byte rmsParams[];

	// 键盘按键事件
	public final void keyPressed(int keyCode)
	{
		// 首先记录用户按下的按键的键码
		lastKeyCode = (byte)keyCode;
		
		// 网络状态异常时只处理退出键
		if (HttpThread.status != 0)
		{
			// With network status -4 the right soft key is the only way out; every other key, and
			// every key in any other non-zero status, is dropped.
			if (HttpThread.status == -4 && lastKeyCode == rightSoftKey)
			{
				stopGame();
				return;
			}
			return;
		}
		
		// Clearing the flag keeps the main loop's paint wait going while keyAction is rewritten;
		// both normal exits below set it back to 1.
		needsRepaint = 0;
		
		// 首先清空按键缓存
		keyAction = (byte)-100;
		
		// 判断最后一次按键的键码是0~9、*、#、左软右软的哪一个
		if (lastKeyCode == '1')
		{
			// Action codes: digits map to 0-9, '*' to 10, '#' to 11, left soft to 12 and right
			// soft to 13; direction and fire become 14-18 further down, and -100 means no action.
			// heldKey mirrors each code until a release.
			keyAction = 1;
			heldKey = 1;
		}
		else if (lastKeyCode == '2')
		{
			keyAction = 2;
			heldKey = 2;
		}
		else if (lastKeyCode == '3')
		{
			keyAction = 3;
			heldKey = 3;
		}
		else if (lastKeyCode == '4')
		{
			keyAction = 4;
			heldKey = 4;
		}
		else if (lastKeyCode == '5')
		{
			keyAction = 5;
			heldKey = 5;
		}
		else if (lastKeyCode == '6')
		{
			keyAction = 6;
			heldKey = 6;
		}
		else if (lastKeyCode == '7')
		{
			keyAction = 7;
			heldKey = 7;
		}
		else if (lastKeyCode == '8')
		{
			keyAction = 8;
			heldKey = 8;
		}
		else if (lastKeyCode == '9')
		{
			keyAction = 9;
			heldKey = 9;
		}
		else if (lastKeyCode == '0')
		{
			keyAction = 0;
			heldKey = 0;
		}
		else if (lastKeyCode == '*')
		{
			keyAction = 10;
			heldKey = 10;
		}
		else if (lastKeyCode == '#')
		{
			keyAction = 11;
			heldKey = 11;
		}
		else if (lastKeyCode == leftSoftKey)
		{
			keyAction = 12;
			heldKey = 12;
		}
		else if (lastKeyCode == rightSoftKey)
		{
			keyAction = 13;
			heldKey = 13;
		}
		
		// 数字键2/4/6/8/5不再映射为游戏动作
		if (keyAction == 2 || keyAction == 4 || keyAction == 6 || keyAction == 8 || keyAction == 5)
		{
			// These digits return before getGameAction is consulted, so on handsets that also
			// report them as directions they still arrive as digit actions 2, 4, 6, 8 and 5.
			needsRepaint = 1;
			return;
		}
		
		// 针对不同手机型号的按键码进行处理,判断用户按下的按键是上下左右的哪一个
		switch (getGameAction(lastKeyCode))
		{
			// The case values are the MIDP game action constants UP, DOWN, LEFT, RIGHT and FIRE; a
			// match overwrites any digit, star or soft-key code set above.
			case 1: // 方向上
				keyAction = 14;
				heldKey = 14;
				break;
			case 6: // 方向下
				keyAction = 15;
				heldKey = 15;
				break;
			case 2: // 方向左
				keyAction = 16;
				heldKey = 16;
				break;
			case 5: // 方向右
				keyAction = 17;
				heldKey = 17;
				break;
			case 8: // Fire键/选择键
				keyAction = 18;
				heldKey = 18;
				break;
			default:
				break;
		}
		
		// 如果非上述按键事件，则保持用户的按键键码
		if (keyAction == (byte)-100)
		{
			// Any other key leaves its byte-cast raw code as the action.
			keyAction = lastKeyCode;
		}
		
		needsRepaint = 1;
	}
	
	// 键盘按键释放事件
	public final void keyReleased(int keyCode)
	{
		// Any key's release sets -1, not the -100 used elsewhere for no action; either value fails
		// isKeyHeld for every code 0 to 18.
		heldKey = (byte)-1;
	}
	
	// 判断当前按键动作是否为指定按键
	public final boolean isKeyPressed(byte key)
	{
		// Matches only the action of the current frame, because the main loop resets keyAction to
		// -100 after each update.
		if (keyAction == key)
		{
			return true;
		}
		return false;
	}
	
	// 判断某个按键是否处于按下后持续按住的状态
	public final boolean isKeyHeld(byte key)
	{
		if (heldKey == key)
		{
			return true;
		}
		return false;
	}
	
	// 是否某个按键的事件处于状态(按下或者持续按下均算上)
	public final boolean isKeyActive(byte key)
	{
		if (heldKey == key || keyAction == key)
		{
			return true;
		}
		return false;
	}
	
	// 判断当前按键动作是否为数字键1-9
	public final boolean isDirectionKey()
	{
		// Accepts digit actions 1 through 9 only; digit 0 and the arrow actions 14 to 17 return
		// false.
		if (keyAction > 0 && keyAction < 10)
		{
			return true;
		}
		return false;
	}
	
	// 手指按下事件
	public final void pointerPressed(int x, int y)
	{
		// 记录手指按下位置的X/Y坐标值
		startX = x;
		startY = y;
		// Tap origin and drag reference both start at the press point.
		lastDragY = y;
	}
	
	// 手机屏幕触摸事件的处理函数
	public final void pointerReleased(int x, int y)
	{
		// 网络状态异常时，点击屏幕右下角退出程序
		if (HttpThread.status != 0)
		{
			// Exit needs a tap that moved under 20 px on each axis and lands inside the bottom bar
			// within 50 px of the right edge.
			if (HttpThread.status == -4 && Math.abs(x - startX) < 20 && Math.abs(y - startY) < 20 && y > ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight && x > ReaderUtils.screenWidth - 50)
			{
				stopGame();
			}
			return;
		}
		
		// 计算触屏按下和抬起的坐标偏移量
		int offsetX = x - startX;
		int offsetY = y - startY;
		
		// 如果实际没有移动滑动，则按坐标值范围直接判断按键动作
		if (Math.abs(offsetX) < 20 && Math.abs(offsetY) < 20)
		{
			// 点击底部软键栏
			if (y >= ReaderUtils.screenHeight - ReaderUtils.bottomBarHeight)
			{
				// Soft-bar taps set keyAction at once rather than pendingAction, so they do not
				// wait for a paint.
				if (x < ReaderUtils.screenWidth / 2)
				{
					// 点击左软
					keyAction = 12;
				}
				else
				{
					// 点击右软
					keyAction = 13;
				}
				return;
			}
			
			// 分别将按下的按键的X/Y坐标值交由各个屏幕对象进行处理
			switch (screenState)
			{
				// A screen handler returns true when the tap should act as confirm; the fire
				// action 18 is queued in pendingAction, and paint moves it into keyAction after
				// the next frame is drawn.
				case 2:
					if (channels.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 4:
					if (readerPage.onPointer(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 6:
					if (bookListScreen.handlePointer(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 7:
					if (chapterList.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 12:
				{
					boolean selected = false;
					if (RankScreen.rankList != null)
					{
						// The tap confirms only when it lands on the row that was already
						// selected: the index before and after handlePointer must match, so the
						// first tap on a new row just selects it.
						int oldIndex = RankScreen.rankList.getSelectedIndex();
						// 只有点击已选中的项才视为确认
						if (RankScreen.rankList.handlePointer(x, y))
						{
							selected = oldIndex == RankScreen.rankList.getSelectedIndex();
						}
					}
					if (selected)
					{
						pendingAction = 18;
					}
					break;
				}
				case 13:
					if (guideScreen.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 14:
					if (novelScreen.onPointerPressed(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 15:
					if (bookScreen.onPointerPressed(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 16:
					if (bookshelf.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 17:
					if (magazineScreen.onPointerPressed(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 18:
					if (comicScreen.onPointerPressed(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 19:
					if (pageJumpScreen.handlePointer(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 20:
					if (favoriteScreen.handlePointer(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 21:
					if (articleListScreen.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 22:
					if (readerMenu.handlePointer(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 23:
					if (historyScreen.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 24:
					if (config.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 25:
					if (feedbackScreen.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 26:
					if (featuredScreen.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 27:
					if (recipeScreen.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 28:
					if (videoListScreen.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 29:
					if (videoPlayerScreen.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 30:
					if (messageScreen.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 31:
					// The return value is ignored, so taps on this screen never queue a confirm.
					moreScreen.handleTap(x, y);
					break;
				case 33:
					if (bookReader.handlePress(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 39:
					if (mainMenuScreen.handlePointer(x, y))
					{
						pendingAction = 18;
					}
					break;
				case 40:
					if (itemPager.handleTap(x, y))
					{
						pendingAction = 18;
					}
					break;
			}
			return;
		}
		
		// 实现根据触屏滑动来实现按键的功能
		switch (screenState)
		{
			// On release, state 2 scrolls the channels by the vertical distance, while in states 4
			// and 33 a mostly horizontal swipe becomes right (17) or left (16), e.g. offsets
			// (60,10) give 17; mostly vertical swipes there and swipes in every other state do
			// nothing.
			case 2:
				channels.scroll(offsetY);
				break;
			case 4:
				if (Math.abs(offsetX) > Math.abs(offsetY))
				{
					if (offsetX > 0)
					{
						keyAction = 17; // 向右滑动模拟按键右
					}
					else
					{
						keyAction = 16; // 向左滑动模拟按键左
					}
				}
				break;
			case 33:
				if (Math.abs(offsetX) > Math.abs(offsetY))
				{
					if (offsetX > 0)
					{
						keyAction = 17; // 向右滑动模拟按键右
					}
					else
					{
						keyAction = 16; // 向左滑动模拟按键左
					}
				}
				break;
			default:
				break;
		}
	}
	
	// 手指拖动事件
	protected final void pointerDragged(int x, int y)
	{
		// Drags are ignored while the network status is non-zero.
		if (HttpThread.status != 0)
		{
			return;
		}
		
		// 按小步滑动距离来换算为屏幕按键
		int offsetY = y - lastDragY;
		// offsetY is measured from lastDragY, not from the press point, and each case moves
		// lastDragY only when its threshold is passed, so one long drag yields several steps.
		switch (screenState)
		{
			case 4:
				// Example: lastDragY 100 and y 115 give offset 15 > 10, so keyAction becomes 14
				// and lastDragY 115; dragging down maps to up (14), dragging up to down (15).
				if (Math.abs(offsetY) > 10)
				{
					lastDragY = y;
					if (offsetY > 0)
					{
						keyAction = 14;
					}
					else
					{
						keyAction = 15;
					}
				}
				break;
			case 6:
				// Thresholds differ: above 20 px in states 6, 7, 37, 39 and 40, above
				// KeyState.rowHeight in states 14 to 31; the signed offset itself is passed on to
				// the screen.
				if (Math.abs(offsetY) > 20)
				{
					lastDragY = y;
					bookListScreen.scrollTo(offsetY);
				}
				break;
			case 7:
				if (Math.abs(offsetY) > 20)
				{
					lastDragY = y;
					chapterList.scroll(offsetY);
				}
				break;
			case 14:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					novelScreen.onKeyAction(offsetY);
				}
				break;
			case 15:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					bookScreen.onScroll(offsetY);
				}
				break;
			case 16:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					bookshelf.scroll(offsetY);
				}
				break;
			case 17:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					magazineScreen.scrollBy(offsetY);
				}
				break;
			case 18:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					comicScreen.onScroll(offsetY);
				}
				break;
			case 19:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					// States 19 and 31 only advance lastDragY; no screen receives the drag.
					lastDragY = y;
				}
				break;
			case 20:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					favoriteScreen.handleKey(offsetY);
				}
				break;
			case 21:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					articleListScreen.scroll(offsetY);
				}
				break;
			case 22:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					readerMenu.handleKey(offsetY);
				}
				break;
			case 23:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					historyScreen.scroll(offsetY);
				}
				break;
			case 24:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					config.scroll(offsetY);
				}
				break;
			case 25:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					feedbackScreen.scroll(offsetY);
				}
				break;
			case 26:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					featuredScreen.scroll(offsetY);
				}
				break;
			case 27:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					recipeScreen.scroll(offsetY);
				}
				break;
			case 28:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					videoListScreen.scroll(offsetY);
				}
				break;
			case 29:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					videoPlayerScreen.scroll(offsetY);
				}
				break;
			case 30:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
					messageScreen.scroll(offsetY);
				}
				break;
			case 31:
				if (Math.abs(offsetY) > KeyState.rowHeight)
				{
					lastDragY = y;
				}
				break;
			case 33:
				// With a locator set, the raw offset goes to scroll once it exceeds 20 px.
				// Without one, drags work like state 4 with a 10 px step.
				if (BookReader.instance.locator != null && Math.abs(offsetY) > 20)
				{
					lastDragY = y;
					BookReader.instance.scroll(offsetY);
				}
				else if (BookReader.instance.locator == null && Math.abs(offsetY) > 10)
				{
					lastDragY = y;
					if (offsetY > 0)
					{
						keyAction = 14;
					}
					else
					{
						keyAction = 15;
					}
				}
				break;
			case 37:
				if (Math.abs(offsetY) > 20)
				{
					lastDragY = y;
					contentScreen.scroll(offsetY);
				}
				break;
			case 39:
				if (Math.abs(offsetY) > 20)
				{
					lastDragY = y;
					mainMenuScreen.scrollTo(offsetY);
				}
				break;
			case 40:
				if (Math.abs(offsetY) > 20)
				{
					lastDragY = y;
					itemPager.scroll(offsetY);
				}
				break;
			default:
			break;
		}
	}
	
	// 构造函数，在应用程序的入口类被调用
	public GameScreen()
	{
		// Full screen is requested before the size is read; later changes arrive through
		// sizeChanged and the same setScreenSize.
		setFullScreenMode(true);
		instance = this;
		initialized = 0;
		setScreenSize(((Displayable) this).getWidth(), ((Displayable) this).getHeight());
	}
	
	// UI的绘制事件
	protected final void paint(Graphics graphics)
	{
		if (screenState != 4)
		{
			graphics.setFont(ReaderUtils.uiFont);
		}
		
		if (screenState != 33)
		{
			graphics.setFont(ReaderUtils.uiFont);
		}
		
		// needsRepaint stays 0 while drawing; the main loop resumes when it is set to 1 at the end
		// of paint, or early in the status -4 branch.
		needsRepaint = 0;
		
		// 未允许访问网络时显示提示和退出键
		if (HttpThread.status == -4)
		{
			// With status -4 only this prompt and the exit label are drawn; the screen, loading
			// view, dialog, pending action and toast are all skipped.
			ReaderUtils.drawTooltip(graphics, "你必须允许访问网络");
			ReaderUtils.drawFooter(graphics, (String) null, "退出");
			needsRepaint = 1;
			return;
		}
		
		needsRepaint = 0;
		
		// 是否处于正在加载状态
		if (loadingView != null)
		{
			// A loading view replaces both the screen and the dialog for this frame.
			loadingView.draw(graphics);
		}
		else
		{
			// 根据当前屏幕类型调用对应屏幕对象的绘制函数进行绘制操作
			switch (screenState)
			{
				case 1:
					ReaderUtils.fillBackground(graphics, ReaderUtils.bgColor);
					ReaderUtils.drawImageAligned(graphics, logoImage, 999, 999);
					break;
				case 2:
					channels.draw(graphics);
					break;
				case 4:
					readerPage.paint(graphics);
					break;
				case 6:
					bookListScreen.paint(graphics);
					break;
				case 7:
					chapterList.draw(graphics);
					break;
				case 11:
					keySetupScreen.draw(graphics);
					break;
				case 12:
					rankScreen.paint(graphics);
					break;
				case 13:
					guideScreen.draw(graphics);
					break;
				case 14:
					novelScreen.paint(graphics);
					break;
				case 15:
					bookScreen.paint(graphics);
					break;
				case 16:
					bookshelf.draw(graphics);
					break;
				case 17:
					magazineScreen.paint(graphics);
					break;
				case 18:
					comicScreen.paint(graphics);
					break;
				case 19:
					pageJumpScreen.paint(graphics);
					break;
				case 20:
					favoriteScreen.paint(graphics);
					break;
				case 21:
					articleListScreen.draw(graphics);
					break;
				case 22:
					readerMenu.paint(graphics);
					break;
				case 23:
					historyScreen.draw(graphics);
					break;
				case 24:
					config.draw(graphics);
					break;
				case 25:
					feedbackScreen.draw(graphics);
					break;
				case 26:
					featuredScreen.draw(graphics);
					break;
				case 27:
					recipeScreen.draw(graphics);
					break;
				case 28:
					videoListScreen.draw(graphics);
					break;
				case 29:
					videoPlayerScreen.draw(graphics);
					break;
				case 30:
					messageScreen.draw(graphics);
					break;
				case 31:
					moreScreen.draw(graphics);
					break;
				case 33:
					try
					{
						// Exceptions from page drawing are shown in an alert for 5000 ms instead
						// of leaving paint.
						bookReader.drawPage(graphics);
					}
					catch (Exception e)
					{
						AppMain.showAlert("show", e.toString(), 5000);
					}
					break;
				case 37:
					contentScreen.draw(graphics);
					break;
				case 39:
					mainMenuScreen.paint(graphics);
					break;
				case 40:
					itemPager.draw(graphics);
					break;
			}
			// The dialog is drawn after the screen so it appears on top.
			if (dialogView != null)
			{
				dialogView.draw(graphics);
			}
		}
		
		// A queued confirm becomes keyAction only once a frame has been drawn, for update code to
		// read.
		if (pendingAction != (byte)-100)
		{
			keyAction = pendingAction;
			pendingAction = (byte)-100;
		}
		
		// 显示提示信息
		if (AppMain.toastMessage != null)
		{
			ReaderUtils.drawTooltip(graphics, AppMain.toastMessage);
			
			// 提示信息显示2秒后清除
			if (System.currentTimeMillis() - AppMain.toastTime > 2000L)
			{
				AppMain.toastMessage = null;
			}
		}
		
		// 设置绘制完成标志
		needsRepaint = 1;
	}
	
	// 显示画布，首次显示时启动主循环线程
	public final void showNotify()
	{
		// Showing clears paused and any held key; the loop thread starts only on the first show,
		// as thread is assigned nowhere else in this class.
		paused = 0;
		heldKey = (byte)-1;
		if (thread == null)
		{
			running = 1;
			thread = new Thread(this);
			thread.start();
		}
		setFullScreenMode(true);
	}
	
	// 隐藏画布，主循环暂停重绘
	public final void hideNotify()
	{
		// MicroEmulator queues a hideNotify for the screen that is current when each setCurrent
		// runs, so one can come for the canvas while it stays shown.
		if (isShown())
		{
			return;
		}
		// Pausing stops repaint requests from the loop, and paused and needsRepaint both end any
		// wait for a paint that may not come while hidden.
		paused = 1;
		needsRepaint = 1;
	}
	
	// 初始化并运行主循环
	public final void run()
	{
		// The first pass sets up soft keys, the splash and the screen objects; any later call goes
		// straight to the loop.
		if (initialized == 0)
		{
			// 首先设置运行状态标志，然后依次初始化直至进入对应状态
			running = 1;
			exitRequested = 0;
			screenState = (byte)-1;
			
			// 是否手机平台类型为Nokia、SE
			String platform = System.getProperty("microedition.platform");
			boolean knownSoftKeys = false;
			// Nokia and SonyEricsson platforms and touch devices keep the default soft-key codes
			// -6 and -7; other devices take them from the keyset record or the key setup screen.
			if (platform != null && (platform.indexOf("Nokia") != -1 || platform.indexOf("SonyEricsson") != -1))
			{
				knownSoftKeys = true;
			}
			
			// 初始化软键码
			if (!knownSoftKeys && !hasPointerEvents())
			{
				byte bytes[];
				if ((bytes = ReaderUtils.loadRecord("keyset")) == null)
				{
					// 显示选择按键界面
					keySetupScreen = new KeySetupScreen();
					// With no saved key set, state 11 is set without changeState, so no logo is
					// loaded and previousState is unchanged.
					screenState = (byte) 11;
					currentState = (byte) 11;
				}
				else
				{
					// The record holds the left code at index 0 and the right code at index 1.
					leftSoftKey = bytes[0];
					rightSoftKey = bytes[1];
					// changeState loads the logo; screenState is then set directly because the
					// loop has not yet run its copy from currentState.
					changeState((byte) 1);
					screenState = (byte) 1;
					currentState = (byte) 1;
				}
			}
			else
			{
				changeState((byte) 1);
				screenState = (byte) 1;
				currentState = (byte) 1;
			}
			
			// 刷新屏幕，让界面显示图片或者进入下一屏幕
			repaint();
			// serviceRepaints blocks until the splash or key setup screen is painted, so it stays
			// visible during the construction below.
			serviceRepaints();
			
			// 根据字体高度设置标题栏和软键栏的高度
			ReaderUtils.topBarHeight = (byte) (ReaderUtils.uiFontHeight + 10);
			ReaderUtils.bottomBarHeight = (byte) (ReaderUtils.uiFontHeight + 4);
			
			// 初始化各个界面
			channels = new Channels();
			readerPage = new ReaderPage();
			bookListScreen = new BookListScreen();
			chapterList = new ChapterList();
			rankScreen = new RankScreen();
			novelScreen = new NovelScreen("小说");
			bookScreen = new MainScreen("图书");
			bookshelf = new Bookshelf();
			magazineScreen = new MagazineScreen("杂志");
			comicScreen = new MainScreen("漫画");
			guideScreen = new GuideScreen();
			pageJumpScreen = new PageJumpScreen();
			favoriteScreen = new FavoriteScreen();
			readerMenu = new ReaderMenu();
			articleListScreen = new ArticleListScreen();
			historyScreen = new HistoryScreen();
			config = new Config();
			feedbackScreen = new FeedbackScreen();
			featuredScreen = new FeaturedScreen();
			recipeScreen = new RecipeScreen();
			videoListScreen = new VideoListScreen();
			videoPlayerScreen = new VideoPlayerScreen();
			messageScreen = new MessageScreen();
			moreScreen = new MoreScreen();
			navigationScreen = new NavigationScreen();
			readerPage = new ReaderPage();
			bookReader = new BookReader();
			mainMenuScreen = new MainMenuScreen();
			contentScreen = new ContentScreen();
			itemPager = new ItemPager();
			
			// Keys pressed during setup are discarded before the loop starts.
			keyAction = (byte)-100;
			heldKey = (byte)-100;
			
			// 启动画面停留片刻
			try
			{
				// Keeps the splash up an extra 1.5 s after construction.
				Thread.sleep(1500L);
			}
			catch (Exception ex)
			{
			}
			initialized = 1;
		}
		
		// 主循环，不断调用更新和绘制函数
		while (running != 0)
		{
			// 记录主循环当前执行时间
			lastFrameTime = System.currentTimeMillis();
			
			// 帧计数器
			++ReaderUtils.frameCounter;
			// frameCounter stays within 0 to 9999: the pass that reaches 10000 stores 0.
			if (ReaderUtils.frameCounter > 9999)
			{
				ReaderUtils.frameCounter = 0;
			}
			
			// 确保主画面显示时才进行更新
			if (Display.getDisplay(Main.instance).getCurrent() == this)
			{
				// 根据当前屏幕类型调用对应屏幕对象的更新函数进行更新操作
				switch (screenState)
				{
					// Update and repaint run only while this canvas is the current Displayable;
					// otherwise the pass just sleeps. State 1 also needs a due frame from
					// ReaderUtils.isFrameDue(2, 1).
					case 1:
						// waits while a sign-in is under way: its reply goes on to the home grid, or
						// back to the account form
						if (HttpThread.status == 0 && ReaderUtils.isFrameDue(2, 1))
						{
							rmsParams = ReaderUtils.loadRecord("rms_byte_param");
							// rms_byte_param layout: no record or byte 0 equal to 1 sends the user
							// to the guide (13); otherwise byte 1 picks the palette, byte 2 the
							// reader font size and an optional byte 3 the theme, which defaults to
							// 0 for three-byte records.
							if (rmsParams == null || rmsParams[0] == 1)
							{
								changeState((byte) 13);
							}
							else
							{
								ReaderUtils.selectPalette(rmsParams[1]);
								
								ReaderUtils.setReaderFontSize(rmsParams[2]);
								
								if (rmsParams.length < 4)
								{
									Theme.themeIndex = 0;
								}
								else
								{
									Theme.themeIndex = rmsParams[3];
								}
								
								ReaderUtils.reloadConfig();
								loadUserInfo();
							}
							// The logo is dropped once the splash is left; changeState(1) reloads
							// it if the splash is entered again.
							logoImage = null;
						}
						break;
					case 2:
						channels.update();
						break;
					case 4:
						readerPage.update();
						break;
					case 6:
						bookListScreen.handleInput();
						break;
					case 7:
						chapterList.update();
						break;
					case 11:
						keySetupScreen.update();
						break;
					case 12:
					{
						// After NetworkRequester.onReceive, right soft returns to channels, left
						// soft is ignored, and up or down move the rank list selection.
						NetworkRequester.onReceive();
						if (instance.isKeyPressed((byte) 13))
						{
							instance.changeState((byte) 2);
							break;
						}
						if (!instance.isKeyPressed((byte) 12))
						{
							if (instance.isKeyPressed((byte) 14))
							{
								RankScreen.rankList.moveUp();
								break;
							}
							if (instance.isKeyPressed((byte) 15))
							{
								RankScreen.rankList.moveDown();
							}
						}
						break;
					}
					case 13:
						guideScreen.update();
						break;
					case 14:
						novelScreen.update();
						break;
					case 15:
						bookScreen.handleKeys();
						break;
					case 16:
						bookshelf.update();
						break;
					case 17:
						magazineScreen.update();
						break;
					case 18:
						comicScreen.handleKeys();
						break;
					case 19:
						pageJumpScreen.update();
						break;
					case 20:
						favoriteScreen.update();
						break;
					case 21:
						articleListScreen.update();
						break;
					case 22:
						readerMenu.update();
						break;
					case 23:
						historyScreen.update();
						break;
					case 24:
						config.update();
						break;
					case 25:
						feedbackScreen.update();
						break;
					case 26:
						featuredScreen.update();
						break;
					case 27:
						recipeScreen.update();
						break;
					case 28:
						videoListScreen.update();
						break;
					case 29:
						videoPlayerScreen.update();
						break;
					case 30:
						messageScreen.update();
						break;
					case 31:
						moreScreen.update();
						break;
					case 33:
						bookReader.onTick();
						break;
					case 37:
						contentScreen.update();
						break;
					case 39:
						mainMenuScreen.handleInput();
						break;
					case 40:
						itemPager.update();
						break;
				}
				
				// 控制页面切换
				screenState = currentState;
				
				// 标示在绘制完成之前不进行更新，直到绘制完成
				needsRepaint = 0;
				// changeState calls made during update took effect on the copy just above:
				// channels calling changeState(16) sets previousState 2 and currentState 16, and
				// screenState becomes 16 there, so this frame already paints the new screen.
				if (paused == 0)
				{
					repaint();
				} // 如果不是暂停状态，则重绘当前页面
				
				// keyAction is cleared after the repaint request, so each press is read by one
				// update.
				keyAction = (byte)-100; // 清除按键缓存
				
				// 等待绘制完成，暂停时或网络状态值不小于5时不等待
				while (needsRepaint == 0 && paused == 0 && HttpThread.status < 5)
				{
					// Yields until paint finishes; a paused canvas or HttpThread.status of 5 or
					// more ends the wait so the loop keeps ticking.
					Thread.yield();
				}
			}
			
			// 主循环等待刷新执行的时间间隔
			try
			{
				System.currentTimeMillis();
				// The frame period is the update and paint time plus frameDelay, 100 ms by
				// default.
				Thread.sleep(frameDelay);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		
		// 退出程序
		if (exitRequested == 1)
		{
			// Exit runs on the loop thread after the last pass, only when stopGame asked for it.
			destroyMidlet();
		}
	}
	
	// 结束主循环并请求退出
	public final void stopGame()
	{
		// 设置停止主循环的标志
		running = 0;
		// The loop stops after its current pass, and run then calls destroyMidlet because
		// exitRequested is 1.
		exitRequested = 1;
		
		// 停止加载界面
		if (loadingView != null)
		{
			// The loading view is stopped but its reference is kept; hideLoading is what clears
			// it.
			loadingView.stop();
		}
	}
	
	// 退出应用程序
	public static void destroyMidlet()
	{
		((MIDlet) Main.instance).notifyDestroyed();
		Main.instance.destroyApp(true);
	}
	
	// 恢复用户信息
	public final void loadUserInfo()
	{
		// rms_userinfo holds length-prefixed fields: a name length byte and name bytes, a password
		// length byte and password bytes, then an optional mobile key length and bytes; a length
		// of 0 means no bytes follow for that field.
		byte rmsUserInfo[] = ReaderUtils.loadRecord("rms_userinfo");
		if (rmsUserInfo != null)
		{
			int iLoginNameLength;
			int iOffset = 0;
			// Example: {3,'a','b','c',0,2,'k','1'} gives name "abc" (offset 4), no password
			// (offset 5), and since 5 < 8 the key "k1".
			iLoginNameLength = rmsUserInfo[iOffset++];
			if (iLoginNameLength > 0)
			{
				byte loginName[] = ReaderUtils.copyRange(rmsUserInfo, iOffset, iLoginNameLength);
				iOffset += iLoginNameLength;
				// Strings are decoded with the platform default encoding.
				NetworkRequester.loginName = new String(loginName);
			}

			int iLoginPasswordLength = rmsUserInfo [iOffset ++];
			if (iLoginPasswordLength > 0)
			{
				byte loginPassword[] = ReaderUtils.copyRange(rmsUserInfo, iOffset, iLoginPasswordLength);
				iOffset += iLoginPasswordLength;
				NetworkRequester.loginPassword = new String (loginPassword);
			}

			// A record that ends after the password is accepted; the key is read only if bytes
			// remain.
			if (iOffset < rmsUserInfo.length) {
				int iMobileKeyLength = rmsUserInfo [iOffset ++];
				if (iMobileKeyLength > 0) {
					byte mobileKey [] = ReaderUtils.copyRange(rmsUserInfo, iOffset, iMobileKeyLength);
					NetworkRequester.mobileKey = new String (mobileKey);
				}
			}
		}

		// The check reads the static fields, so values set before this call also count; with
		// neither name nor key AppMain.returnToMain is called, otherwise channels (state 2) opens.
		if (NetworkRequester.loginName == null && NetworkRequester.mobileKey == null) // 未记录用户信息
		{
			AppMain.returnToMain();
		}
		else
		{
			changeState((byte) 2);
		}
	}
	
	// 通过此函数设置下一个要显示的页面
	public final void changeState(byte state)
	{
		// 确定新的页面
		previousState = screenState;
		// previousState takes screenState, not currentState, so several calls in one frame all
		// record the screen actually shown.
		currentState = state;
		
		// 针对新的页面进行切换处理
		switch (currentState)
		{
			// Each case prepares its target screen right away on the calling thread; states
			// without a case, such as 11, only set currentState.
			case 1:
				if (logoImage == null)
				{
					// The logo loads only if not already held, and the key setup screen is
					// released once the splash is entered.
					logoImage = ReaderUtils.loadImage("/logo");
				}
				
				if (keySetupScreen != null)
				{
					keySetupScreen = null;
				}
				break;
			case 2:
				channels.enter();
				break;
			case 4:
				readerPage.open();
				break;
			case 6:
				bookListScreen.init();
				break;
			case 7:
				chapterList.enter();
				break;
			case 12: { // 排行榜
				RankScreen.rankList = null;
				Vector rankMenuItems = new Vector ();
				rankMenuItems.addElement ("排行榜");
				rankMenuItems.addElement ("最近更新");
				// The rank list is rebuilt on every entry with two fixed rows and fills the area
				// between the title bar and the soft-key bar.
				RankScreen.rankList = new ListView(rankMenuItems, 0, ReaderUtils.topBarHeight, ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
			}
				break;
			case 13:
				guideScreen.enter();
				break;
			case 14:
				novelScreen.init();
				break;
			case 15:
				bookScreen.init();
				break;
			case 16:
				bookshelf.enter();
				break;
			case 17:
				magazineScreen.initUi();
				break;
			case 18:
				comicScreen.init();
				break;
			case 19:
				pageJumpScreen.loadPage();
				break;
			case 20:
				favoriteScreen.loadItems();
				break;
			case 21:
				articleListScreen.enter();
				break;
			case 22:
				readerMenu.setupPage();
				break;
			case 23:
				historyScreen.enter();
				break;
			case 24:
				config.enter();
				break;
			case 25:
				feedbackScreen.enter();
				break;
			case 26:
				featuredScreen.enter();
				break;
			case 27:
				recipeScreen.enter();
				break;
			case 28:
				
				// States 28, 31 and 37 do nothing on entry; their screens only update and draw.
				break;
			case 29:
				videoPlayerScreen.enter();
				break;
			case 30:
				messageScreen.enter();
				break;
			case 31:
				
				break;
			case 32:
				// If start fails, the state falls back to 2 through a nested changeState call.
				if (!navigationScreen.start()) {
					// previousState stays the same screen, because screenState has not changed
					// between the two calls.
					changeState((byte) 2);
				}
				break;
			case 33:
				bookReader.setLoadMode(1);
				bookReader.openBook();
				break;
			case 37:
				
				break;
			case 39:
				mainMenuScreen.init();
				break;
			case 40:
				itemPager.enter();
				break;
		}
	}
	
	// 显示正在加载界面
	public final void showLoading()
	{
		// 如果当前处于正在加载屏幕，则直接退出
		if (loadingView != null)
		{
			// Only one loading view exists at a time; a second call while it is shown does
			// nothing.
			return;
		}
		
		// 启动正在加载界面
		loadingView = new LoadingView();
		// The view runs on its own thread, and paint draws it in place of the screen until
		// hideLoading clears it.
		new Thread(loadingView).start();
	}
	
	// 显示模态对话框
	public final void showDialog()
	{
		// 如果当前处于模态对话框屏幕，则直接退出
		if (dialogView != null)
		{
			return;
		}
		
		// 启动模态对话框
		dialogView = new DialogView();
		dialogView.show();
	}
	
	// 清空加载界面
	public final void hideLoading()
	{
		if (loadingView != null)
		{
			// stop runs before the reference is cleared, so the next showLoading starts a fresh
			// view and thread.
			loadingView.stop();
			loadingView = null;
		}
	}
	
	// 获取对话框界面
	public final DialogView getDialog()
	{
		// 如果目前并未显示对话框界面，则显示
		if(!isDialogShown())
		{
			// Unlike showDialog, this returns the dialog, creating and showing one first when none
			// exists, so the result is never null.
			dialogView = new DialogView();
			dialogView.show();
		}
		return dialogView;
	}
	
	// 清空对话框界面
	public final void closeDialog()
	{
		if (dialogView != null)
		{
			// Only the reference is dropped; from the next frame paint no longer draws the dialog.
			dialogView = null;
		}
	}
	
	// 对话框是否已显示
	public final boolean isDialogShown()
	{
		if (dialogView == null)
		{
			return false;
		}
		return true;
	}
	
	// 根据当前页面保存进度
	public final void saveProgress()
	{
		// States other than 4, 19, 22 and 33 save nothing.
		if (screenState == 4)
		{
			// Each listed state saves through its own object: 19 applies the page jump image and
			// 22 sends pending reading history.
			ReaderPage.instance.saveProgress();
		}
		else if (screenState == 19)
		{
			pageJumpScreen.applyImage();
		}
		else if (screenState == 22)
		{
			ReadingHistory.getInstance().sendPending();
		}
		else if (screenState == 33)
		{
			BookReader.instance.saveProgress();
		}
	}
	
	// 获取状态栏显示内容
	public final String getStatusText()
	{
		// Delegates to the static Channels method, whatever the current state.
		return Channels.getStatusText();
	}
	
	// 响应屏幕尺寸的变化
	protected final void sizeChanged(int width, int height)
	{
		// Same rule as at construction: width follows the new size and height only grows, so after
		// 240x320 a change to 320x240 leaves width 320 and height 320.
		setScreenSize(width, height);
	}
	
	// 设置屏幕尺寸
	private static void setScreenSize(int width, int height)
	{
		// 设置屏幕宽度
		ReaderUtils.screenWidth = width;
		
		// 屏幕高度只取较大值
		ReaderUtils.screenHeight = height > ReaderUtils.screenHeight ? height : ReaderUtils.screenHeight;
	}
}
