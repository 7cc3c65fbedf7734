package unnamed;

final class BitOps {

	// reverses the low 16 bits of v
	static int reverseBits(int v) {
		int r = 0;
		for (int i = 0; i < 16; i++) {
			r = (r << 1) | (v & 1);
			v >>= 1;
		}
		return r;
	}
}
