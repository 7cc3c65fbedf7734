package unnamed;

import java.security.MessageDigest;

/**
 * Request signature: the MD5 digest of the text as 32 lowercase hex digits. CLDC has no digest
 * API; the app runs on a JVM under MicroEmulator, so the JDK's MessageDigest is used.
 */
public final class SignUtil {
    public static String sign(String text) {
        StringBuffer sb = new StringBuffer();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            for (int i = 0; i < digest.length; i++) {
                sb.append("0123456789abcdef".charAt(digest[i] >> 4 & 15)).append("0123456789abcdef".charAt(digest[i] & 15));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
