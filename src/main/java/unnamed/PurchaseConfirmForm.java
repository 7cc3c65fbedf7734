/*
 * Shows a confirmation form for buying an item at a given price, handling its own yes and no
 * commands. Yes returns to the main screen, stores the product id in AppMain.searchKeyword and
 * requests the download with code 2014. No clears any pending purchase flag, resets the HTTP
 * status, closes the dialog and returns to the main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class PurchaseConfirmForm extends Form implements CommandListener {
    /**
     * Types 4 and 3 are Command.OK and Command.CANCEL.
     */
    private Command yesCommand = new Command("是", 4, 0);
    private Command noCommand = new Command("否", 3, 0);
    private String productId = null;

    public PurchaseConfirmForm(String productId, int price) {
        super("温馨提醒");
        this.productId = productId;
        append(new StringBuffer("此杂志价格为：").append(price).append("熊猫币").toString());
        append("是否要购买？");
        setCommandListener(this);
        addCommand(yesCommand);
        addCommand(noCommand);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.equals(yesCommand)) {
            ReaderUtils.showMainScreen();
            AppMain.searchKeyword = this.productId;
            NetworkRequester.requestItemDownload(this.productId, 2014);
        } else if (c.equals(noCommand)) {
            if (NetworkRequester.purchasePending) {
                NetworkRequester.purchasePending = false;
            }
            HttpThread.status = 0;
            GameScreen.instance.closeDialog();
            ReaderUtils.showMainScreen();
        }
    }
}
