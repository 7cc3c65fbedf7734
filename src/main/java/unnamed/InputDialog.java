/*
 * Builds a TextBox with OK and Back commands and itself as listener, then makes it the current
 * display; commandAction is the only way out, and it hands control back to the main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text entry for a SearchField. It shows itself; OK writes the text into the field.
 */
public final class InputDialog extends TextBox implements CommandListener {
    private SearchField target;

    public InputDialog(String title, String text, int maxSize, int constraints, SearchField target) {
        super(title, text, maxSize, constraints);
        this.target = target;
        addCommand(AppMain.okCommand);
        addCommand(AppMain.backCommand);
        setCommandListener(this);
        ReaderUtils.getDisplay().setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.okCommand) {
            target.setText(getString());
        }
        // This runs for Back and OK alike, so any command closes the dialog.
        ReaderUtils.showMainScreen();
    }
}
