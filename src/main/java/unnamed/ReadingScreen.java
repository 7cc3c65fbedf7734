package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Coin account: shows the balance (AppMain.pageIndex). With a chapter item id and a price it
 * offers to buy that chapter; recharging is always offered.
 */
public final class ReadingScreen extends Form implements CommandListener {
    private Command buyCommand = new Command("购买", Command.OK, 1);
    private Command rechargeCommand = new Command("充值", Command.SCREEN, 2);
    private String itemId;

    public ReadingScreen(String itemId, int price) {
        super("熊猫币账户");
        this.itemId = itemId;
        append(new StringBuffer("当前余额：").append(AppMain.pageIndex).append("熊猫币\n").toString());
        if (itemId != null && price > 0) {
            append(new StringBuffer("本章价格为").append(price).append("熊猫币，是否购买？").toString());
            addCommand(buyCommand);
        }
        addCommand(rechargeCommand);
        addCommand(AppMain.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        ReadingHistory history = ReadingHistory.getInstance();
        history.historyFlag = 0;
        ReaderUtils.showMainScreen();
        // a refused purchase (2013) never clears it, and it keeps the loading dialog open
        NetworkRequester.purchasePending = false;
        if (c == buyCommand) {
            NetworkRequester.requestItemPurchase(ItemGrid.decodePercent(history.urlTail), itemId);
            return;
        }
        GameScreen.instance.closeDialog();
        if (c == rechargeCommand) NetworkRequester.requestResourceConfig();
    }
}
