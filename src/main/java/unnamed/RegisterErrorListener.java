package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Closes the registration error alert and returns to the screen shown before the account form.
 */
final class RegisterErrorListener implements CommandListener {
    RegisterErrorListener(RegisterResponseHandler handler) {
    }

    public final void commandAction(Command c, Displayable d) {
        ReaderUtils.getDisplay().setCurrent(AppMain.previousScreen != null ? AppMain.previousScreen : GameScreen.instance);
    }
}
