/*
 * Collects an account and a password, and on any command passes both, with that command, to a
 * fresh AccountCommandListener; the form itself stays the registered listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Sign-in form: account name (prefilled with AppMain.tokenText) and password; OK logs in.
 */
public final class AccountScreen extends Form implements CommandListener {
    private TextField nameField;
    private TextField passwordField;

    public AccountScreen() {
        super("用户登录");
        nameField = AppMain.createTextField("账号：", AppMain.tokenText, 32, TextField.ANY);
        passwordField = AppMain.createTextField("密码：", "", 32, TextField.PASSWORD);
        append(nameField);
        append(passwordField);
        addCommand(AppMain.okCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // tokenText is written before the login starts, so any form built later (showAlertAction's
        // action 2 builds one) opens prefilled with this account.
        AppMain.tokenText = nameField.getString();
        new AccountCommandListener(this, nameField.getString(), passwordField.getString()).commandAction(c, d);
    }
}
