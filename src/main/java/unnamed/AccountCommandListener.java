/*
 * Reacts to the shared OK command by restoring the previously shown screen, then sending a login
 * with the account and password captured when the listener was built.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AccountCommandListener implements CommandListener {
    private final String account;
    private final String password;

    AccountCommandListener(AccountScreen owner, String account, String password) {
        this.account = account;
        this.password = password;
    }

    public final void commandAction(Command c, Displayable d) {
        // Any other command is ignored.
        if (c == AppMain.okCommand) {
            ReaderUtils.getDisplay().setCurrent(AppMain.previousScreen);
            NetworkRequester.login(account, password);
        }
    }
}
