/*
 * Decodes one jump record from a ByteReader: four shorts of bounds, a type byte, a payload that
 * depends on the type, then a length-prefixed block that is skipped. skipBody steps over the same
 * layout and keeps only the type.
 */
package unnamed;

// 跳转指令
public final class JumpInstruction extends Instruction {
    public byte jumpType;
    public short jumpIndex;

    public final boolean readBody(ByteReader stream, int maxSize, boolean flag) {
        x = stream.readShort();
        y = stream.readShort();
        width = stream.readShort();
        height = stream.readShort();
        this.jumpType = stream.readNextByte();
        // Types 1 and 2 carry a short target index. Type 3 carries a short length and a string
        // read through BaseLayer.readString with maxSize. Any other type returns false and leaves
        // the trailing block unread.
        switch (this.jumpType) {
            case 1:
            case 2:
                this.jumpIndex = stream.readShort();
                break;
            case 3:
                BaseLayer.readString(stream, stream.readShort(), maxSize);
                break;
            default:
                return false;
        }
        stream.skip(stream.readShort());
        return true;
    }

    public final void skipBody(ByteReader stream) {
        stream.skip(8);
        this.jumpType = stream.readNextByte();
        switch (this.jumpType) {
            case 1:
            case 2:
                stream.skip(2);
                break;
            case 3:
                stream.skip(stream.readShort());
                break;
            default:
                return;
        }
        stream.skip(stream.readShort());
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString()).append("[jumpIndex=").append(this.jumpIndex).append(",jumpType=").append(this.jumpType).append(']');
        return buffer.toString();
    }
}
