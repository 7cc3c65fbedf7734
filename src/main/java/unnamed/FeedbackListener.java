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
            ReaderUtils.saveRecord("rms_phone_number", phone.getBytes());
            NetworkRequester.requestFeedback(phone, ((TextField) form.get(1)).getString());
        }
        ReaderUtils.showMainScreen();
    }
}
