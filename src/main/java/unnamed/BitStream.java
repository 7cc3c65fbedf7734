package unnamed;

// Bit input for HuffmanTree: deflate delivers bits lowest first.
final class BitStream {

	private final byte[] data;
	private int pos;
	private final int end;
	private int buffer;
	private int bitCount;

	BitStream(byte[] data, int offset, int length) {
		this.data = data;
		this.pos = offset;
		this.end = offset + length;
	}

	// returns the next n bits, lowest first, or -1 when fewer than n are left
	final int peekBits(int n) {
		while (bitCount < n && pos < end) {
			buffer |= (data[pos++] & 0xFF) << bitCount;
			bitCount += 8;
		}
		if (bitCount < n) {
			return -1;
		}
		return buffer & ((1 << n) - 1);
	}

	final void dropBits(int n) {
		buffer >>>= n;
		bitCount -= n;
	}

	final int availableBits() {
		return bitCount + ((end - pos) << 3);
	}
}
