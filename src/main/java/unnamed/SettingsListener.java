package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Save on the settings form applies and stores the font, reading colours and theme. origin is 0
 * when the form came from the settings menu and 2 when it came from BookReader.
 */
final class SettingsListener implements CommandListener {
    private final Form form;
    private final int origin;

    SettingsListener(Form form, int origin) {
        this.form = form;
        this.origin = origin;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.saveCommand) {
            // [0] is the first-launch flag and is kept as it is
            byte[] values = GameScreen.instance.rmsParams;
            if (values.length < 4) {
                byte[] grown = new byte[4];
                System.arraycopy(values, 0, grown, 0, values.length);
                values = GameScreen.instance.rmsParams = grown;
            }
            values[2] = (byte) ((ChoiceGroup) form.get(0)).getSelectedIndex();
            values[1] = (byte) ((ChoiceGroup) form.get(1)).getSelectedIndex();
            values[3] = (byte) ((ChoiceGroup) form.get(2)).getSelectedIndex();
            ReaderUtils.setReaderFontSize(values[2]);
            ReaderUtils.selectPalette(values[1]);
            Theme.themeIndex = values[3];
            ReaderUtils.reloadConfig();
            ReaderUtils.saveRecord("rms_byte_param", values);
            if (origin == 2) {
                BookReader.instance.requestReload();
            }
        }
        SettingsMenu.openMainMenu(origin);
    }
}
