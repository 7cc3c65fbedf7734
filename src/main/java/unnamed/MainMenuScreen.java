/*
 * Shows the settings-and-about menu. init fills the shared AppMain.itemList with seven labels if
 * it is empty and wraps it in a ListView, and handleInput moves the selection or runs the selected
 * entry. The back key returns to state 2 and empties the list so the next init refills it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Panel {
	
	private ListView menuList;
	
	public final void init() {
		menuList = null;
		if (AppMain.itemList.size() == 0) {
			AppMain.itemList.addElement("设置选项");
			AppMain.itemList.addElement("系统公告");
			AppMain.itemList.addElement("用户反馈");
			AppMain.itemList.addElement("用户中心");
			AppMain.itemList.addElement("充值中心");
			AppMain.itemList.addElement("帮助");
			AppMain.itemList.addElement("关于");
		}
		
		menuList = new ListView(AppMain.itemList, 0, ReaderUtils.topBarHeight, 
				ReaderUtils.screenWidth, ReaderUtils.screenHeight - ReaderUtils.topBarHeight - ReaderUtils.bottomBarHeight);
	}
	
	public final void handleInput() {
		NetworkRequester.onReceive();
		
		if (GameScreen.instance.isKeyPressed((byte) 13)) {
			GameScreen.currentState = 2;
			AppMain.itemList.removeAllElements();
			menuList = null;
			return;
		}
		
		// Key 12 and the confirm keys 18 and 5 fall through to executeSelected; any other key
		// returns with no effect.
		if (!GameScreen.instance.isKeyPressed((byte) 12)) {
			if (GameScreen.instance.isKeyPressed((byte) 14)
					|| GameScreen.instance.isKeyPressed((byte) 2)) {
				menuList.moveUp();
				return;
			}
			
			if (GameScreen.instance.isKeyPressed((byte) 15) 
					|| GameScreen.instance.isKeyPressed((byte) 8)) {
				menuList.moveDown();
				return;
			}
			
			if (!GameScreen.instance.isKeyPressed((byte) 18) 
					&& !GameScreen.instance.isKeyPressed((byte) 5)) {
				return;
			}
		}
		
		executeSelected();
	}
	
	/**
	 * Row numbers must match the label order in init: 0 settings form, 1 notice request, 2
	 * feedback, 3 user center, 4 coin payment, 5 help, 6 about.
	 */
	private void executeSelected() {
		byte choice;
		switch (choice = (byte) menuList.getSelectedIndex()) {
		case 0:
			ReaderUtils.getDisplay().setCurrent(SettingsMenu.buildSettingsForm(0));
			break;
		case 6:
			SettingsMenu.showAboutForm();
			break;
		case 1:
			NetworkRequester.requestZineAssort(1);
			break;
		case 4:
			NetworkRequester.requestCoinPayment();
			break;
		case 2:
			SettingsMenu.showFeedbackForm();
			break;
		case 5:
			SettingsMenu.showHelpForm();
			break;
		case 3:
			SettingsMenu.showUserCenter();
			break;
		}
	}
	
	public final void paint(Graphics g) {
		ReaderUtils.drawContentArea(g);
		if (menuList != null) {
			menuList.paint(g);
		}
		ReaderUtils.drawHeader(g, (Image) null, "设置与关于");
		ReaderUtils.drawBottomBar(g, "选择", null, "返回");
	}

	/**
	 * Returns true only when a tap lands on the row that was already selected; a tap that moves
	 * the selection refreshes the list.
	 */
	public final boolean handlePointer(int x, int y) {
		boolean changed = false;
		if (this.menuList != null) {
			int orig = this.menuList.getSelectedIndex();
			boolean pressed;
			if ((pressed = this.menuList.handlePointer(x, y)) && (changed = orig == this.menuList.getSelectedIndex()) == false) {
				this.menuList.refresh();
			}
		}
		
		return changed;
	}
	
	public final void scrollTo(int index) {
		if (menuList != null) {
			menuList.scroll(index);
		}
	}

}
