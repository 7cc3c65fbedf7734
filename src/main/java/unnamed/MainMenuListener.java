package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Choosing an entry of the "设置与关于" list opens its screen; back returns to the main screen.
 */
final class MainMenuListener implements CommandListener {
    private final List list;

    MainMenuListener(List list) {
        this.list = list;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.okCommand) {
            SettingsMenu.dispatchSubmenuChoice(list.getSelectedIndex());
        } else if (c == AppMain.backCommand) {
            ReaderUtils.showMainScreen();
        }
    }
}
