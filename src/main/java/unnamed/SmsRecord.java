package unnamed;

/**
 * Stand-in for the payment SMS. Sending an SMS is a device service (WMA), which this build does
 * not use: the message is only recorded here and nothing is sent.
 */
public final class SmsRecord {
    public static SmsRecord last;
    public String command;
    public String phone;

    public SmsRecord(String command, String phone) {
        this.command = command;
        this.phone = phone;
        last = this;
    }
}
