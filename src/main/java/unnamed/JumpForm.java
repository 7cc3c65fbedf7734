/*
 * A numeric TextBox whose OK parses the entry and routes it by owner type when it is in range: a
 * FavoriteScreen owner gets the 1-based page, and any other owner has ReaderMenu open that page.
 * An entry out of range, and Back, just return to the main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Asks for a page number (1-based) for a FavoriteScreen list page or a ReaderMenu page.
 */
public final class JumpForm extends TextBox implements CommandListener {
    private Panel owner;

    public JumpForm(String title, Panel owner) {
        // Constraint 2 is TextField.NUMERIC.
        super(title, "", 10, 2);
        this.owner = owner;
        addCommand(AppMain.okCommand);
        addCommand(AppMain.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.okCommand) {
            int page = AppMain.parseIntSafe(getString());
            if (owner instanceof FavoriteScreen) {
                if (page >= 1 && page <= ContentHolder.listPageCount) {
                    ((FavoriteScreen) owner).setPage(page);
                }
            } else if (page >= 1 && page <= ContentHolder.pageCount) {
                // ReaderMenu counts pages from zero, so an entry of 3 opens index 2; this branch
                // checks against ContentHolder.pageCount, not listPageCount.
                ReaderMenu.openPage(page - 1);
            }
        }
        ReaderUtils.showMainScreen();
    }
}
