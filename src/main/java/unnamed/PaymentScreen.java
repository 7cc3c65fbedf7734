package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Paid-content prompt of the online reader: OK asks BuyResource for the payment SMS of the open
 * book, sent from the given phone number.
 */
public final class PaymentScreen extends Form implements CommandListener {
    private TextField phoneField;

    public PaymentScreen() {
        super("付费阅读");
        append("后续章节为付费内容，付费后即可继续阅读。");
        byte[] phone = ReaderUtils.loadRecord("rms_phone_number");
        phoneField = AppMain.createTextField("手机号码：", phone == null ? "" : new String(phone).trim(), 20, TextField.PHONENUMBER);
        append(phoneField);
        addCommand(AppMain.okCommand);
        addCommand(AppMain.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        ReaderUtils.showMainScreen();
        if (c == AppMain.okCommand) {
            NetworkRequester.requestBuyResource(String.valueOf(ReadingHistory.getInstance().recordId), phoneField.getString());
        }
    }
}
