package unnamed;

/**
 * The SMS payment target of the last BuyResource reply: the number to send to and the command
 * text.
 */
public final class SmsConfig {
    public static SmsConfig current = new SmsConfig();
    private String phone;
    private String command;

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getCommand() {
        return command;
    }

    public final void setCommand(String command) {
        this.command = command;
    }
}
