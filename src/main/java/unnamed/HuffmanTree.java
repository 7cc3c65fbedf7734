/*
 * Builds lookup tables for canonical Huffman codes from per-symbol code lengths and decodes
 * symbols from a BitStream with them, as an inflater does. The static trees hold the fixed DEFLATE
 * literal and distance codes. Each entry packs the symbol above the low four bits, which hold the
 * code length, and a negative entry points to a sub-table for codes longer than nine bits.
 */
package unnamed;

final class HuffmanTree {

	private short[] codes;
	static HuffmanTree fixedLiteralTree;
	static HuffmanTree fixedDistanceTree;
	
	static {
		try {
			byte[] literalBits = new byte[288]; int i = 0;
			// The fixed literal lengths fill the code exactly: 144*256 + 112*128 + 24*512 + 8*256
			// = 65536 in the 16-bit scale used by buildTree.
			while (i < 144) {
				literalBits[i++] = 8;
			}
			while (i < 256) {
				literalBits[i++] = 9;
			}
			while (i < 280) {
				literalBits[i++] = 7;
			}
			while (i < 288) {
				literalBits[i++] = 8;
			}
			fixedLiteralTree = new HuffmanTree(literalBits);
			byte[] distBits = new byte[32]; i = 0;
			while (i < 32) {
				distBits[i++] = 5;
			}
			fixedDistanceTree = new HuffmanTree(distBits);
		} catch (InvalidCodeException ex) {
			throw new Error("InflaterHuffmanTree: static tree length illegal");
		}
	}
	
	HuffmanTree(byte[] codeLengths) throws InvalidCodeException {
		buildTree(codeLengths);
	}
	
	/**
	 * Codes are kept left-aligned in 16 bits, so a complete set of lengths sums to exactly 65536,
	 * and any over- or under-full set throws.
	 */
	private void buildTree(byte[] codeLengths) throws InvalidCodeException {
		int[] tempBlCount = new int[16];
		int[] nextCode = new int[16];
		int code = 0;
		int treeSize = 512;
		
		int i = 0;
		while (i < codeLengths.length) {
			byte l;
			if ((l = codeLengths[i]) > 0) {
				tempBlCount[l]++;
			}
			i++;
		}
		
		for (int bits = 1; bits <= 15; bits++) {
			nextCode[bits] = code;
			code += tempBlCount[bits] << (16 - bits);
			// Each distinct nine-bit prefix of the codes longer than nine bits needs a sub-table
			// of 1<<(bits-9) entries, placed after the 512-entry main table.
			if (bits >= 10) {
				int firstPrefix = nextCode[bits] & 0x1FF80;
				int endPrefix = code & 0x1FF80;
				treeSize += (endPrefix - firstPrefix) >> (16 - bits);
			}
		}
		
		if (code != 65536) {
			throw new InvalidCodeException("Code lengths don't add up properly.");
		}
		
		codes = new short[treeSize];
		int treePtr = 512;
		
		// codes longer than 9 bits get a pointer into a sub-table
		for (int bits = 15; bits >= 10; bits--) {
			int end = code & 0x1FF80;
			for (int j = (code -= tempBlCount[bits] << (16 - bits)) & 0x1FF80; j < end; j += 128) {
				// The main-table slot for the prefix stores the negated sub-table start and the
				// longest length using that prefix, which decodeSymbol peeks.
				codes[BitOps.reverseBits(j)] = (short) ((-treePtr << 4) | bits);
				treePtr += 1 << (bits - 9);
			}
		}
		
		i = 0;
		while (i < codeLengths.length) {
			byte bits;
			if ((bits = codeLengths[i]) == 0) {
				i++;
				continue;
			}
			int miniValue;
			int value = BitOps.reverseBits(miniValue = nextCode[bits]);
			// A short code fills every main-table slot whose low bits match it; a 5-bit code fills
			// 512/32 = 16 slots.
			if (bits <= 9) {
				do {
					codes[value] = (short) ((i << 4) | bits);
				} while ((value += 1 << bits) < 512);
			} else {
				short subMap = codes[value & 0x1FF];
				int treeLen = 1 << (subMap & 0xF);
				int subTree = -(subMap >> 4);
				do {
					codes[subTree | (value >> 9)] = (short) ((i << 4) | bits);
				} while ((value += 1 << bits) < treeLen);
			}
			
			// Advances the canonical code for this length by one.
			nextCode[bits] = miniValue + (1 << (16 - bits));
			i++;
		}
	}
	
	// returns the next symbol, or -1 when not enough input bits are available
	final int decodeSymbol(BitStream pending) {
		int lookahead;
		if ((lookahead = pending.peekBits(9)) >= 0) {
			short symb;
			if ((symb = codes[lookahead]) >= 0) {
				pending.dropBits(symb & 0xF);
				return symb >> 4;
			}
			int subTree = -(symb >> 4);
			int bits;
			// When fewer bits remain than the longest code in the sub-table, it retries with what
			// is available and accepts only a code that fits.
			if ((bits = pending.peekBits(symb & 0xF)) >= 0) {
				short symb2 = codes[subTree | (bits >> 9)];
				pending.dropBits(symb2 & 0xF);
				return symb2 >> 4;
			}
			int safeAvailable = pending.availableBits();
			bits = pending.peekBits(safeAvailable);
			short symb2;
			if (((symb2 = codes[subTree | (bits >> 9)]) & 0xF) <= safeAvailable) {
				pending.dropBits(symb2 & 0xF);
				return symb2 >> 4;
			}
			return -1;
		}
		int safeAvailable = pending.availableBits();
		int bits = pending.peekBits(safeAvailable);
		short symb;
		if ((symb = codes[bits]) >= 0 && (symb & 0xF) <= safeAvailable) {
			pending.dropBits(symb & 0xF);
			return symb >> 4;
		}
		return -1;
	}
	
}
