package unnamed;

/**
 * One element of the binary page format, with its box on the page image.
 */
public abstract class Instruction {
    public short x;
    public short y;
    public short width;
    public short height;

    // Reads the element's body; false when the body is of an unknown kind.
    public abstract boolean readBody(ByteReader stream, int maxSize, boolean flag);

    // Steps over the same bytes readBody would read.
    public abstract void skipBody(ByteReader stream);

    public String toString() {
        return new StringBuffer("[x=").append(x).append(",y=").append(y).append(",width=").append(width)
                .append(",height=").append(height).append(']').toString();
    }
}
