/*
 * Reads bytes, little-endian shorts and ints, and runs of bytes in sequence from a wrapped array,
 * moving a public position cursor forward. Static helpers turn an int into four big-endian bytes,
 * byte pairs into 16-bit chars with the low byte first, and four-byte big-endian groups into ints.
 * Reads do no bounds checks of their own, so reading past the end throws
 * ArrayIndexOutOfBoundsException from the array access.
 */
package unnamed;

public class ByteReader {
    public byte[] buffer = null;
    public int position = 0;

    public ByteReader(byte[] buffer) {
        this.buffer = buffer;
    }

    public final byte readByte() {
        byte ret = buffer[position];
        position++;
        return ret;
    }

    public final byte readNextByte() {
        int pos = position;
        byte ret = buffer[pos];
        position = pos + 1;
        return ret;
    }

    // Little-endian
    public final short readShort() {
        byte[] bytes = new byte[2];
        bytes[0] = buffer[position++];
        bytes[1] = buffer[position++];
        // Example: bytes 0x34, 0x12 give 0x1234; the short cast makes results with the top bit set
        // negative.
        return (short) ((bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8));
    }

    // Little-endian
    public final int readInt() {
        byte[] bytes = new byte[4];
        int pos = position;
        bytes[0] = buffer[pos];
        position = pos + 1;
        pos = position;
        bytes[1] = buffer[pos];
        position = pos + 1;
        pos = position;
        bytes[2] = buffer[pos];
        position = pos + 1;
        pos = position;
        bytes[3] = buffer[pos];
        position = pos + 1;
        // Example: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);
    }

    public final int readBytes(byte[] bytes) {
        int count = bytes.length;
        // Fills the whole target array; if fewer bytes remain, arraycopy throws before position
        // moves.
        System.arraycopy(buffer, position, bytes, 0, count);
        position += count;
        return count;
    }

    public final void skip(int len) {
        // With no range check, position can pass the end, or move back when len is negative.
        position += len;
    }

    public ByteReader() {
    }

    // Big-endian
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        // Most significant byte first, so 0x12345678 gives 12 34 56 78, the reverse of readInt's
        // order.
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >> 16);
        bytes[2] = (byte) (value >> 8);
        bytes[3] = (byte) value;
        return bytes;
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int len = bytes.length;
        // An odd length returns an empty string rather than dropping the last byte.
        if (len == 0 || bytes.length % 2 != 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(len / 2);
        int i = 0;
        while (i < len) {
            sb.append((char) ((bytes[i] & 0xFF) | ((bytes[i + 1] & 0xFF) << 8)));
            i += 2;
        }
        return sb.toString();
    }

    public static int[] bytesToInts(byte[] bytes) {
        int len = bytes.length;
        new StringBuffer("BitConverter-bytesToInts-bytesLen").append(len).toString();
        // Expects a length that is a multiple of 4; otherwise the last four-byte copy runs past
        // the end and throws.
        int[] out = new int[len / 4];
        int idx = 0;
        int i = 0;
        while (i < len) {
            byte[] chunk = new byte[4];
            System.arraycopy(bytes, i, chunk, 0, 4);
            out[idx++] = (chunk[0] & 0xFF) << 24 | (chunk[1] & 0xFF) << 16 | (chunk[2] & 0xFF) << 8 | (chunk[3] & 0xFF);
            i += 4;
        }
        new StringBuffer("BitConverter-bytesToInts-intsLen").append(out.length).toString();
        return out;
    }
}
