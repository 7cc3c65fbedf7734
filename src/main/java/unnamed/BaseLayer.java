package unnamed;

/**
 * A child of a page that a link can open: GroupLayer (a picture), ImageElement or ComposeLayer
 * (text).
 */
public abstract class BaseLayer {
    String text;

    public final String getText() {
        return text;
    }

    /**
     * Reads len bytes of UTF-16LE text and keeps at most max characters of it.
     */
    public static String readString(ByteReader stream, short len, int max) {
        byte[] bytes = new byte[len];
        stream.readBytes(bytes);
        String s = ByteReader.bytesToString(bytes);
        return s.length() > max ? s.substring(0, max) : s;
    }
}
