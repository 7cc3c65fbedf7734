/*
 * Holds one record built from string tokens, plus a helper that XORs a byte array with a key.
 */
package unnamed;

public class ParsedRecord {
    public int type;
    public int itemId;
    public String text;
    public int value;

    public ParsedRecord() {
    }

    public static byte[] transform(byte[] data, int key) {
        int len = data == null ? 0 : data.length;
        byte[] copy = data;
        int k = key;
        // When the key is 0 or the data is null or empty, the input array itself is returned.
        return (k == 0 || copy == null || len == 0) ? copy : OptionMenu.xorBytes(data, key, len);
    }

    public ParsedRecord(String[] tokens, int kind) {
        this.text = "";
        this.type = kind;
        // Kind 0 reads three tokens; other kinds read two and leave value at 0.
        if (kind == 0) {
            this.itemId = AppMain.parseIntSafe(tokens[0]);
            this.text = tokens[1];
            this.value = AppMain.parseIntSafe(tokens[2]);
        } else {
            this.itemId = AppMain.parseIntSafe(tokens[0]);
            this.text = tokens[1];
        }
    }
}
