package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A failed payment step. Code 6 (the only one used): the coin balance (AppMain.pageIndex) is below
 * the price; recharging is offered.
 */
public final class ErrorScreen extends Form implements CommandListener {
    private Command rechargeCommand = new Command("充值", Command.OK, 1);

    public ErrorScreen(int code, int price) {
        super("温馨提示");
        append(new StringBuffer("您的熊猫币余额不足。本章价格为").append(price).append("熊猫币，当前余额为").append(AppMain.pageIndex).append("熊猫币。").toString());
        addCommand(rechargeCommand);
        addCommand(AppMain.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // the chapter's price is dropped, or 充值中心 would show this screen again
        ReadingHistory.getInstance().historyFlag = 0;
        ReaderUtils.showMainScreen();
        if (c == rechargeCommand) NetworkRequester.requestResourceConfig();
    }
}
