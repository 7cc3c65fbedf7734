/*
 * Returns to the main screen when the back command fires on the attached screen; other commands do
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ExitCommandHandler implements CommandListener {
    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == AppMain.backCommand) {
            ReaderUtils.showMainScreen();
        }
    }
}
