/*
 * Builds a form with one exclusive choice for each entry of AppMain.recentList and a phone field
 * filled from the stored record. On OK the selected index is looked up in that same list.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Recharge centre: the options of the last resource-config reply (AppMain.recentList of UrlCodec)
 * and the phone number; OK asks BuyResource for the payment SMS of the chosen option.
 */
public final class HomeScreen extends Form implements CommandListener {
    private ChoiceGroup options;
    private TextField phoneField;

    public HomeScreen() {
        super("充值中心");
        options = new ChoiceGroup("请选择充值金额：", ChoiceGroup.EXCLUSIVE);
        for (int i = 0; i < AppMain.recentList.size(); i++) {
            UrlCodec item = (UrlCodec) AppMain.recentList.elementAt(i);
            // Each label is the description followed by the price in yuan. For example,
            // description 100 and price 1 give "100（1元）".
            options.append(new StringBuffer(String.valueOf(item.description)).append("（").append(item.price).append("元）").toString(), null);
        }
        append(options);
        byte[] phone = ReaderUtils.loadRecord("rms_phone_number");
        // A missing record gives an empty field, and trim removes surrounding whitespace from the
        // stored text.
        phoneField = AppMain.createTextField("手机号码：", phone == null ? "" : new String(phone).trim(), 20, TextField.PHONENUMBER);
        append(phoneField);
        addCommand(AppMain.okCommand);
        addCommand(AppMain.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // The main screen comes back for either command, before any request is sent.
        ReaderUtils.showMainScreen();
        int i = options.getSelectedIndex();
        // With no options the selected index is -1, so OK sends nothing.
        if (c == AppMain.okCommand && i >= 0) {
            NetworkRequester.requestBuyResource(((UrlCodec) AppMain.recentList.elementAt(i)).smsId, phoneField.getString());
        }
    }
}
