/*
 * Percent-codes text byte by byte. encode and escape share one coder that keeps unreserved ASCII,
 * maps space by mode and writes every other byte of the charset's encoding as %XX. decode turns
 * %XX and '+' back into bytes and decodes them in the same charset. Instances only carry three
 * string fields.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Percent coding of text in a given charset; an instance is one recharge option of the 9004
 * reply ({smsid, price, descript}).
 */
public final class UrlCodec {
    public String smsId;
    public String price;
    public String description;

    public UrlCodec(String[] fields) {
        // Fewer than three entries throw ArrayIndexOutOfBoundsException.
        this.smsId = fields[0];
        this.price = fields[1];
        this.description = fields[2];
    }

    // Form coding: letters, digits and -_.* stay, space becomes '+', the rest %XX.
    public static String encode(String s, String enc) throws UnsupportedEncodingException {
        return code(s, enc, true);
    }

    // Path coding: as encode, but space becomes %20.
    public static String escape(String s, String enc) throws UnsupportedEncodingException {
        return code(s, enc, false);
    }

    private static String code(String s, String enc, boolean form) throws UnsupportedEncodingException {
        byte[] bytes = s.getBytes(enc);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking to 0..255 keeps b >> 4 a valid hex index, so a byte 0xE4 becomes "%E4".
            int b = bytes[i] & 0xFF;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' || b == '.' || b == '*') {
                sb.append((char) b);
            } else if (b == ' ' && form) {
                sb.append('+');
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return sb.toString();
    }

    public static String decode(String s, String enc) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A '%' needs two following characters, otherwise it is copied as it stands; non-hex
            // digits make parseInt throw NumberFormatException.
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else {
                // Plain characters are re-encoded so raw text and %XX bytes form one byte stream
                // for the final decoding.
                byte[] b = String.valueOf(c).getBytes(enc);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), enc);
    }
}
