package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * OK on the feedback form keeps the phone number for next time and sends the feedback.
 */
final class FeedbackListener implements CommandListener {
    private final Form form;

    FeedbackListener(Form form) {
        this.form = form;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppMain.okCommand) {
            String phone = ((TextField) form.get(0)).getString();
            // an empty record would read back as none: an empty number leaves no store
            if (phone.length() > 0) {
                ReaderUtils.saveRecord("rms_phone_number", phone.getBytes());
            } else {
                ReaderUtils.deleteStore("rms_phone_number");
            }
            NetworkRequester.requestFeedback(phone, ((TextField) form.get(1)).getString());
        }
        ReaderUtils.showMainScreen();
    }
}
