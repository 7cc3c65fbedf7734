/*
 * Builds the LCDUI screens behind the settings-and-about menu and shows them on the display from
 * ReaderUtils. The screens are a six-entry implicit list, a settings form seeded from
 * GameScreen.instance.rmsParams, the about, help, user-center and feedback forms, and a numeric
 * page-jump box. dispatchSubmenuChoice opens the screen that matches each list position, and
 * openMainMenu chooses between that list and the main screen by origin. Command handling is left
 * to the listener objects attached to each screen. An instance built from an Overlay instead
 * paints a 3-pixel scroll bar along the overlay's right edge, with thumb position and size set
 * through its accessors.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

public class SettingsMenu
{
    // Scroll bar geometry: a grey track with a black thumb, both 3 pixels wide.
    private int thumbHeight;
    private int thumbX;
    private int thumbY;
    private int trackX;
    private int trackY;
    private int trackHeight;
    
    public SettingsMenu() {
    }
    
    /**
     * Type 3 is an implicit list, so choosing an entry fires okCommand. The entry order matches
     * the cases in dispatchSubmenuChoice, from 0 (settings) to 5 (about).
     */
    public static List buildMainMenu() {
        final List list = new List("设置与关于", 3);
        list.append("设置选项", null);
        list.append("用户反馈", null);
        list.append("用户中心", null);
        list.append("充值中心", null);
        list.append("帮助", null);
        list.append("关于", null);
        list.setSelectCommand(AppMain.okCommand);
        list.addCommand(AppMain.backCommand);
        list.setCommandListener(new MainMenuListener(list));
        return list;
    }
    
    /**
     * origin is only passed on to SettingsListener. dispatchSubmenuChoice passes 0, which
     * openMainMenu treats as a return to the menu list.
     */
    public static Form buildSettingsForm(final int origin) {
        final Form form = new Form("设置");
        String[] fontSizes;
        // The font choice offers two options when hasUniformFontHeight is true and three
        // otherwise. rmsParams[2] is used as the selected index in either list.
        if (ReaderUtils.hasUniformFontHeight()) {
            fontSizes = new String[] { "小字体", "大字体" };
        }
        else {
            fontSizes = new String[] { "小字体", "中字体", "大字体" };
        }
        AppMain.addChoiceGroup(form, 1, "字体", fontSizes, GameScreen.instance.rmsParams[2]);
        // rmsParams[1] is the selected index among the four colour schemes, so it must stay within
        // 0–3.
        AppMain.addChoiceGroup(form, 1, "阅读配色", new String[] { "白底黑字", "黑底白字", "灰底蓝字", "柔和色调" }, GameScreen.instance.rmsParams[1]);
        final String[] themeNames = { "蓝色", "紫色", "橙色", "灰色" };
        // When rmsParams holds fewer than four entries, the theme choice starts at 0 instead of
        // reading rmsParams[3].
        if (GameScreen.instance.rmsParams.length < 4) {
            AppMain.addChoiceGroup(form, 1, "界面主题", themeNames, 0);
        }
        else {
            AppMain.addChoiceGroup(form, 1, "界面主题", themeNames, GameScreen.instance.rmsParams[3]);
        }
        form.addCommand(AppMain.saveCommand);
        form.addCommand(AppMain.backCommand);
        form.setCommandListener(new SettingsListener(form, origin));
        return form;
    }
    
    public static void showAboutForm() {
        final Form form = new Form("关于");
        // The logo is added only when loading returns an image; the text lines are added either
        // way.
        final Image image = ReaderUtils.loadImage("logo");
        if (image != null) {
            form.append(image);
        }
        // The version shown comes from NetworkRequester.appVersion.
        form.append(new StringBuffer("\n星河熊猫看书V").append(NetworkRequester.appVersion).append("  \n").toString());
        form.append("云帆出品         \n ");
        form.append("客服邮件support@mail.example     \n");
        form.append("官方主页www.home.example   \n");
        form.append("星河手机产品客服热线: 000-00000000");
        form.addCommand(AppMain.backCommand);
        form.setCommandListener(new ExitCommandHandler());
        ReaderUtils.getDisplay().setCurrent(form);
    }
    
    public static void showHelpForm() {
        final Form form = new Form("帮助");
        form.append("文本阅读提示      \n");
        form.append("触摸屏：\n");
        form.append("点击屏幕上面区域：上一页     \n");
        form.append("点击屏幕下面区域：下一页    \n");
        form.append("非触摸屏：\n");
        form.append("数字键2：上一行     ");
        form.append("数字键8：下一行     ");
        form.append("数字键4：上一页     ");
        form.append("数字键6：下一页     ");
        form.addCommand(AppMain.backCommand);
        form.setCommandListener(new ExitCommandListener());
        ReaderUtils.getDisplay().setCurrent(form);
    }
    
    public static void showUserCenter() {
        // With no login name, a stored mobile key triggers a mobile login request with
        // AppMain.sortOrder set to 1. Without a key, control goes back to the main screen and no
        // form is shown.
        if (NetworkRequester.loginName == null) {
            if (NetworkRequester.mobileKey == null) {
                AppMain.returnToMain();
                return;
            }
            AppMain.sortOrder = 1;
            NetworkRequester.requestMobileLogin();
        }
        else {
            final Form form = new Form("用户中心");
            form.append("星河账号：");
            form.append(new StringBuffer(String.valueOf(NetworkRequester.loginName)).append("   ").toString());
            form.append("密码：");
            // The stored password is shown as plain text next to the account name.
            form.append(new StringBuffer(String.valueOf(NetworkRequester.loginPassword)).append("   ").toString());
            form.addCommand(AppMain.backCommand);
            form.setCommandListener(new ExitCommandHandler());
            ReaderUtils.getDisplay().setCurrent(form);
        }
    }
    
    public static void showPageJumpBox(final int type) {
        // Input is limited to 10 characters, and constraint 2 is numeric in MIDP. type is passed
        // on to PageJumpListener.
        final TextBox textBox = new TextBox("请输入要跳转的页码", "", 10, 2);
        textBox.addCommand(AppMain.okCommand);
        textBox.addCommand(AppMain.backCommand);
        textBox.setCommandListener(new PageJumpListener(textBox, type));
        ReaderUtils.getDisplay().setCurrent(textBox);
    }
    
    public static void showFeedbackForm() {
        final Form form = new Form("用户反馈");
        // The phone field is pre-filled from the stored record, decoded with the platform default
        // charset. It is empty when no record exists.
        final byte[] phoneRecord = ReaderUtils.loadRecord("rms_phone_number");
        String phone = "";
        if (phoneRecord != null) {
            phone = new String(phoneRecord);
        }
        form.append(AppMain.createTextField("手机号码：", phone, 20, 2));
        form.append(AppMain.createTextField("反馈内容(限150个字符)：", "", 150, 0));
        form.addCommand(AppMain.okCommand);
        form.addCommand(AppMain.backCommand);
        form.setCommandListener(new FeedbackListener(form));
        ReaderUtils.getDisplay().setCurrent(form);
    }
    
    /**
     * Cases follow the entry order of buildMainMenu; any other value does nothing.
     */
    static void dispatchSubmenuChoice(final int choice) {
        switch (choice) {
            case 0: {
                ReaderUtils.getDisplay().setCurrent(buildSettingsForm(0));
                return;
            }
            case 1: {
                showFeedbackForm();
                return;
            }
            case 2: {
                showUserCenter();
                return;
            }
            case 3: {
                // Case 3 starts the coin payment request directly instead of showing a form.
                NetworkRequester.requestCoinPayment();
                return;
            }
            case 4: {
                showHelpForm();
                return;
            }
            case 5: {
                showAboutForm();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    static void openMainMenu(final int origin) {
        if (origin == 0) {
            ReaderUtils.getDisplay().setCurrent(buildMainMenu());
        }
        else {
            ReaderUtils.showMainScreen();
        }
    }
    
    public SettingsMenu(final Overlay overlay) {
        this.thumbHeight = 3;
        this.trackY = (this.thumbY = (this.trackX = (this.thumbX = 0)));
        this.trackHeight = 0;
        // The bar is placed 3 pixels inside the overlay's right edge. For x 10 and width 100, both
        // the track and the thumb cover columns 107 to 109.
        this.trackX = overlay.getX() + overlay.getWidth() - 3;
        this.thumbX = this.trackX;
        this.trackY = overlay.getY();
        this.thumbY = this.trackY;
        this.trackHeight = overlay.getHeight();
        // The thumb starts at the same position and full height as the track, until the setters
        // change it.
        this.thumbHeight = overlay.getHeight();
    }
    
    public void paint(final Graphics graphics) {
        graphics.setColor(11526095);
        // The track is painted first, so the thumb drawn after it appears on top.
        graphics.fillRect(this.trackX, this.trackY, 3, this.trackHeight);
        graphics.setColor(0);
        graphics.fillRect(this.thumbX, this.thumbY, 3, this.thumbHeight);
    }
    
    public int getThumbHeight() {
        return this.thumbHeight;
    }
    
    /**
     * No clamping is done. The caller must keep thumbY and thumbHeight inside the track, or the
     * thumb is drawn outside it.
     */
    public void setThumbHeight(final int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }
    
    public int getThumbY() {
        return this.thumbY;
    }
    
    public void setThumbY(final int thumbY) {
        this.thumbY = thumbY;
    }
}
