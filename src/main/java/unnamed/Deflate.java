/*
 * Supplies the building blocks of a gzip/deflate decoder: length and distance tables, canonical
 * Huffman code assignment, bit reversal, a pointer-based decode tree, a symbol decoder, a gzip
 * header skipper and CRC-32. Codes come from computeHuffmanCodes or buildFixedTables and feed
 * buildDecodeTree, whose tree decodeSymbol walks against a caller-owned two-slot bit buffer. Both
 * the tree build and the decoder read code bits lowest bit first, so canonical codes need
 * reverseBits before the tree is built; buildFixedTables already reverses its own. The length and
 * distance tables are static and shared, while the CRC table array belongs to the caller and is
 * filled on first use.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class Deflate
{
    /**
     * Holds 29 pairs, where each even index is a count of extra bits and the odd index after it is
     * a base value. For example, indexes 16 and 17 give 1 extra bit on base 11.
     */
    public static final int[] lengthBase;
    /**
     * Holds 30 pairs in the same layout as lengthBase. Indexes 8 and 9 give 1 extra bit on base 5,
     * and the last pair gives 13 extra bits on base 24577.
     */
    public static final int[] distanceBase;
    
    static {
        (lengthBase = new int[58])[1] = 3;
        Deflate.lengthBase[3] = 4;
        Deflate.lengthBase[5] = 5;
        Deflate.lengthBase[7] = 6;
        Deflate.lengthBase[9] = 7;
        Deflate.lengthBase[11] = 8;
        Deflate.lengthBase[13] = 9;
        Deflate.lengthBase[15] = 10;
        // Even slots 0 to 14 are never assigned and stay 0, so the first eight pairs (bases 3 to
        // 10) take no extra bits.
        Deflate.lengthBase[16] = 1;
        Deflate.lengthBase[17] = 11;
        Deflate.lengthBase[18] = 1;
        Deflate.lengthBase[19] = 13;
        Deflate.lengthBase[20] = 1;
        Deflate.lengthBase[21] = 15;
        Deflate.lengthBase[22] = 1;
        Deflate.lengthBase[23] = 17;
        Deflate.lengthBase[24] = 2;
        Deflate.lengthBase[25] = 19;
        Deflate.lengthBase[26] = 2;
        Deflate.lengthBase[27] = 23;
        Deflate.lengthBase[28] = 2;
        Deflate.lengthBase[29] = 27;
        Deflate.lengthBase[30] = 2;
        Deflate.lengthBase[31] = 31;
        Deflate.lengthBase[32] = 3;
        Deflate.lengthBase[33] = 35;
        Deflate.lengthBase[34] = 3;
        Deflate.lengthBase[35] = 43;
        Deflate.lengthBase[36] = 3;
        Deflate.lengthBase[37] = 51;
        Deflate.lengthBase[38] = 3;
        Deflate.lengthBase[39] = 59;
        Deflate.lengthBase[40] = 4;
        Deflate.lengthBase[41] = 67;
        Deflate.lengthBase[42] = 4;
        Deflate.lengthBase[43] = 83;
        Deflate.lengthBase[44] = 4;
        Deflate.lengthBase[45] = 99;
        Deflate.lengthBase[46] = 4;
        Deflate.lengthBase[47] = 115;
        Deflate.lengthBase[48] = 5;
        Deflate.lengthBase[49] = 131;
        Deflate.lengthBase[50] = 5;
        Deflate.lengthBase[51] = 163;
        Deflate.lengthBase[52] = 5;
        Deflate.lengthBase[53] = 195;
        Deflate.lengthBase[54] = 5;
        Deflate.lengthBase[55] = 227;
        // Slot 56 stays 0, so the final base of 258 takes no extra bits.
        Deflate.lengthBase[57] = 258;
        (distanceBase = new int[60])[1] = 1;
        Deflate.distanceBase[3] = 2;
        Deflate.distanceBase[5] = 3;
        Deflate.distanceBase[7] = 4;
        // Slots 0, 2, 4 and 6 stay 0, so bases 1 to 4 take no extra bits.
        Deflate.distanceBase[8] = 1;
        Deflate.distanceBase[9] = 5;
        Deflate.distanceBase[10] = 1;
        Deflate.distanceBase[11] = 7;
        Deflate.distanceBase[12] = 2;
        Deflate.distanceBase[13] = 9;
        Deflate.distanceBase[14] = 2;
        Deflate.distanceBase[15] = 13;
        Deflate.distanceBase[16] = 3;
        Deflate.distanceBase[17] = 17;
        Deflate.distanceBase[18] = 3;
        Deflate.distanceBase[19] = 25;
        Deflate.distanceBase[20] = 4;
        Deflate.distanceBase[21] = 33;
        Deflate.distanceBase[22] = 4;
        Deflate.distanceBase[23] = 49;
        Deflate.distanceBase[24] = 5;
        Deflate.distanceBase[25] = 65;
        Deflate.distanceBase[26] = 5;
        Deflate.distanceBase[27] = 97;
        Deflate.distanceBase[28] = 6;
        Deflate.distanceBase[29] = 129;
        Deflate.distanceBase[30] = 6;
        Deflate.distanceBase[31] = 193;
        Deflate.distanceBase[32] = 7;
        Deflate.distanceBase[33] = 257;
        Deflate.distanceBase[34] = 7;
        Deflate.distanceBase[35] = 385;
        Deflate.distanceBase[36] = 8;
        Deflate.distanceBase[37] = 513;
        Deflate.distanceBase[38] = 8;
        Deflate.distanceBase[39] = 769;
        Deflate.distanceBase[40] = 9;
        Deflate.distanceBase[41] = 1025;
        Deflate.distanceBase[42] = 9;
        Deflate.distanceBase[43] = 1537;
        Deflate.distanceBase[44] = 10;
        Deflate.distanceBase[45] = 2049;
        Deflate.distanceBase[46] = 10;
        Deflate.distanceBase[47] = 3073;
        Deflate.distanceBase[48] = 11;
        Deflate.distanceBase[49] = 4097;
        Deflate.distanceBase[50] = 11;
        Deflate.distanceBase[51] = 6145;
        Deflate.distanceBase[52] = 12;
        Deflate.distanceBase[53] = 8193;
        Deflate.distanceBase[54] = 12;
        Deflate.distanceBase[55] = 12289;
        Deflate.distanceBase[56] = 13;
        Deflate.distanceBase[57] = 16385;
        Deflate.distanceBase[58] = 13;
        Deflate.distanceBase[59] = 24577;
    }
    
    // Assigns canonical Huffman codes from the given code lengths.
    public static final void computeHuffmanCodes(final int[] codes, final byte[] lengths) {
        // The first pass finds the longest code length so the count and next-code arrays can be
        // sized to it.
        int i = 0;
        int maxLength = 0;
        while (i < lengths.length) {
            final byte length = lengths[i];
            final int larger = (maxLength > length) ? maxLength : length;
            ++i;
            maxLength = larger;
        }
        // The maximum is raised by one so that it can be used as an index; for an empty lengths
        // array both arrays have size 1.
        ++maxLength;
        final short[] lengthCounts = new short[maxLength];
        for (int j = 0; j < lengths.length; ++j) {
            final short[] counts = lengthCounts;
            final byte length = lengths[j];
            ++counts[length];
        }
        int code = 0;
        final int[] nextCode = new int[maxLength];
        // Zeroing the count for length 0 stops unused symbols from pushing up the first code of
        // every real length.
        lengthCounts[0] = 0;
        for (int k = 1; k < maxLength; ++k) {
            final short[] counts = lengthCounts;
            final int previous = k - 1;
            // The first code of each length is the previous length's first code plus its count,
            // shifted left. For lengths {2,1,3,3}: nextCode[1]=0, nextCode[2]=(0+1)<<1=2 and
            // nextCode[3]=(2+1)<<1=6, giving codes 2, 0, 6 and 7.
            final int firstCode = (code + counts[previous]) << 1;
            nextCode[k] = firstCode;
            code = firstCode;
        }
        // lengths must have at least codes.length entries; symbols with length 0 keep whatever
        // codes already held.
        for (int l = 0; l < codes.length; ++l) {
            final int length = (int)lengths[l];
            if (length != 0) {
                codes[l] = nextCode[length];
                // Symbols that share a length get consecutive codes in symbol order.
                ++nextCode[length];
            }
        }
    }
    
    // Reverses the low lengths[i] bits of each code.
    public static final void reverseBits(final int[] codes, final byte[] lengths) {
        for (int i = 0; i < codes.length; ++i) {
            int reversed = 0;
            int code = codes[i];
            int bit = 0;
            while (bit < lengths[i]) {
                final int bitValue = code >>> bit & 0x1;
                // Each bit is taken from the low end of code and pushed in at the low end of
                // reversed, so the first bit read ends up highest. Code 6 (110) with length 3
                // builds 0, then 2, then 6.
                reversed = (reversed | bitValue) << 1;
                ++bit;
            }
            // The loop shifts once more than needed, so one shift right undoes it: 6 becomes 3
            // (011). A length of 0 gives 0.
            codes[i] = reversed >>> 1;
        }
    }
    
    /**
     * Fills the fixed literal/length and distance codes and reverses them for tree building.
     * Literals 0–143 get 8-bit codes from 48, 144–255 get 9-bit codes from 400, 256–279 get 7-bit
     * codes from 0, and 280–285 get 8-bit codes from 192. Every distance symbol gets its own index
     * as a 5-bit code. The literal arrays need at least 286 entries, and the distance lengths
     * array must be at least as long as distanceCodes.
     */
    public static final void buildFixedTables(final int[] literalCodes, final byte[] literalLengths, final int[] distanceCodes, final byte[] distanceLengths) {
        for (int i = 0; i <= 143; ++i) {
            // Symbol 0 gets code 48 (00110000), which the later reversal turns into 12 (00001100).
            literalCodes[i] = i + 48;
            literalLengths[i] = 8;
        }
        for (int j = 144; j <= 255; ++j) {
            literalCodes[j] = j + 400 - 144;
            literalLengths[j] = 9;
        }
        for (int k = 256; k <= 279; ++k) {
            literalCodes[k] = k - 256;
            literalLengths[k] = 7;
        }
        for (int l = 280; l < 286; ++l) {
            literalCodes[l] = l + 192 - 280;
            literalLengths[l] = 8;
        }
        reverseBits(literalCodes, literalLengths);
        for (int n = 0; n < distanceCodes.length; ++n) {
            distanceCodes[n] = n;
            distanceLengths[n] = 5;
        }
        reverseBits(distanceCodes, distanceLengths);
    }
    
    // Builds a binary tree stored as pairs of child indexes; a leaf holds -1 followed by its symbol.
    public static final void buildDecodeTree(final int[] codes, final byte[] lengths, final int[] symbols, final short[] tree) {
        // The tree is cleared first because a zero left-child slot is how the loop below
        // recognises a node that has no children yet.
        for (int i = 0; i < tree.length; ++i) {
            tree[i] = 0;
        }
        // Node 0 is the root and is never anyone's child, so a child index of 0 can safely mean
        // "unallocated". Allocation starts at node 1.
        short nextNode = 1;
        for (short symbol = 0; symbol < codes.length; ++symbol) {
            if (lengths[symbol] != 0) {
                short node = 0;
                for (short bit = 0; bit < lengths[symbol]; ++bit) {
                    // Both children are allocated together, which uses 4 more tree slots; the tree
                    // must be large enough for every allocation.
                    if (tree[node << 1] == 0) {
                        final int rightNode = nextNode + 1;
                        tree[node << 1] = nextNode;
                        final int following = rightNode + 1;
                        tree[(node << 1) + 1] = (short)rightNode;
                        nextNode = (short)following;
                    }
                    // Bits are taken lowest first, which is why the codes must already be
                    // reversed. With reversed codes 0, 1 and 3 at lengths 1, 2 and 2, symbol 0
                    // becomes a leaf at node 1. Symbol 1 goes to node 2, which then allocates
                    // nodes 3 and 4, and ends at node 3. Symbol 2 ends at node 4.
                    node = tree[(node << 1) + (codes[symbol] >>> bit & 0x1)];
                }
                if (node < 0) {
                    System.out.println("error pointer=-1");
                }
                tree[node << 1] = -1;
                // The leaf stores the mapped value from symbols, not the index into the arrays.
                tree[(node << 1) + 1] = (short)symbols[symbol];
            }
        }
    }
    
    // bitBuffer[0] holds the pending bits, bitBuffer[1] their count.
    public static final int decodeSymbol(final long[] bitBuffer, final short[] tree) throws IOException {
        // Falling below 15 pending bits only prints a message and does not stop decoding. The
        // caller must make sure there are enough bits for the longest code.
        if (bitBuffer[1] < 15L) {
            System.out.println("smallCodebuffer is too small");
        }
        short node = 0;
        do {
            if (tree[node << 1] == -1) {
                return tree[(node << 1) + 1];
            }
            // Each step consumes the lowest pending bit, shifting it out and lowering the count in
            // slot 1.
            node = tree[(node << 1) + (int)(bitBuffer[0] & 1L)];
            bitBuffer[0] >>>= 1;
            bitBuffer[1] -= 1L;
        } while (node != 0);
        throw new IOException("5");
    }
    
    /**
     * Consumes a gzip member header so the stream is left at the start of the deflate data. It
     * requires the two gzip ID bytes and compression method 8, and throws IOException otherwise.
     */
    public static final void skipGzipHeader(final InputStream inputStream) throws IOException {
        // Short-circuit evaluation means reading stops at the first byte that does not match.
        if (inputStream.read() == 31 && inputStream.read() == 139 && inputStream.read() == 8) {
            final int flags = inputStream.read();
            // The six skipped bytes are the modification time, the extra flags and the OS byte.
            inputStream.skip(6L);
            if ((flags & 0x4) == 0x4) {
                final int lowByte = inputStream.read();
                final int highByte = inputStream.read();
                // The extra-field length is two bytes, least significant first, and that many
                // bytes are skipped.
                inputStream.skip((long)(lowByte | highByte << 8));
            }
            if ((flags & 0x8) == 0x8) {
                // A zero-terminated file name follows when flag 0x8 is set; the optional fields
                // are handled in the order they appear in the header.
                while (inputStream.read() != 0) {}
            }
            if ((flags & 0x10) == 0x10) {
                while (inputStream.read() != 0) {}
            }
            if ((flags & 0x2) == 0x2) {
                // Flag 0x2 adds a two-byte header CRC, which is skipped without being checked.
                inputStream.skip(2L);
            }
            return;
        }
        throw new IOException(String.valueOf(0));
    }
    
    // The lookup table is filled on first use, while its entry 2 is still zero.
    public static final int crc32(final int[] table, int crc, final byte[] data, final int offset, final int length) {
        // Entry 2 is used as the marker because entry 0 always computes to 0 and could not show
        // that the table has been filled. The table needs at least 256 entries.
        if (table[2] == 0) {
            for (int i = 0; i < 256; ++i) {
                int value = i;
                int next;
                // Each of the eight steps shifts right and XORs in the reflected CRC-32 polynomial
                // whenever the bit shifted out was 1.
                for (int k = 0; k < 8; ++k, value = next) {
                    if ((value & 0x1) == 0x1) {
                        final int shifted = value >>> 1;
                        next = (0xEDB88320 ^ shifted);
                    }
                    else {
                        final int current = value;
                        next = current >>> 1;
                    }
                }
                table[i] = value;
            }
        }
        // The CRC is inverted on entry and again on exit, so a caller can pass the previous result
        // to continue over more data, starting from 0. A length of 0 returns crc unchanged.
        crc = ~crc;
        for (int l = 0; l < length; ++l) {
            // The mask removes the sign extension of the byte, keeping the table index within
            // 0–255.
            crc = (table[((data[l + offset] ^ crc) & 0xFF)] ^ crc >>> 8);
        }
        return ~crc;
    }
}
