/*
 * Enciphers a text with a DES-style cipher and a key of up to 8 bytes, then percent-escapes the
 * result. crypt builds sixteen 48-bit round keys, widens each text byte to two bytes, enciphers
 * the buffer in 8-byte blocks and turns every byte that is not an ASCII letter or digit into %XX.
 * Bits are held one per byte, so each step is a table-driven permute, xorInto or rotateLeft over
 * those bit arrays. All work arrays are static and shared, so one crypt call must end before the
 * next starts.
 */
package unnamed;

/**
 * The private constructor makes getInstance the only way to obtain an object, whose subKeys array
 * is reused by every call.
 */
public final class DesCrypt {
    private static DesCrypt instance = null;
    private DesCrypt() {
    }
    /**
     * These four tables are filled in the static block at the end of the class; permute reads
     * every table as 1-based positions.
     */
    private static final byte[] pPermTable;
    /**
     * Eight substitution boxes of 64 entries each, stored box after box, each box as four rows of
     * 16.
     */
    private static final byte[] sBoxes;
    private static final byte[] expansionTable;
    private static final byte[] finalPermTable;

    /**
     * Picks 56 of the 64 key bits; positions 8, 16, 24, 32, 40, 48, 56 and 64 never appear, so the
     * top bit of every key byte is ignored.
     */
    private static final byte[] pc1Table = {
            57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10,
            2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36, 63, 55,
            47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22, 14, 6, 61,
            53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };
    /**
     * Picks 48 of the 56 rotated key bits for one round key.
     */
    private static final byte[] pc2Table = {
            14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4,
            26, 8, 16, 7, 27, 20, 13, 2, 41, 52, 31, 37, 47, 55, 30, 40,
            51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };
    /**
     * Reorders the 64 bits of a text block before the rounds.
     */
    private static final byte[] initialPermTable = {
            58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
            62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
            57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
            61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7 };

    /**
     * Holds the 64 unpacked key bits, then the 56 permuted bits, whose two 28-bit halves rotate in
     * place round after round.
     */
    private static final byte[] keyState = new byte[64];
    /**
     * Scratch arrays of 256 entries, more than any call needs (at most 64 for permute and 2 for
     * rotateLeft).
     */
    private static final byte[] rotateBuffer = new byte[256];
    private static final byte[] permuteBuffer = new byte[256];

    /**
     * Left rotation per round for each 28-bit key half; the sixteen counts add up to 28, so the
     * halves end where they began.
     */
    private static final byte[] keyShifts = { 1, 1, 2, 2, 2, 2, 2, 2,
            1, 2, 2, 2, 2, 2, 2, 1 };
    /**
     * Holds the 48 expanded right-half bits, XORed with the round key, as input to the S-boxes.
     */
    private static byte[] expandedBlock = new byte[48];
    /**
     * Keeps the old right half, which becomes the new left half at the end of the round.
     */
    private static final byte[] savedHalf = new byte[32];
    /**
     * Current text block, one bit per entry: entries 0-31 are the left half and 32-63 the right
     * half.
     */
    private static final byte[] block = new byte[64];
    /**
     * subKeys[r] is the 48-bit key for round r, rebuilt at the start of every crypt call.
     */
    private byte[][] subKeys = new byte[16][48];


    /**
     * The key is read afresh on every call, so one instance can serve different keys.
     */
    public final String crypt(String key, String text) {
        // getBytes uses the platform default charset; only the first 8 bytes count, and a shorter
        // key leaves the rest 0, e.g. bytes 5-7 for a 5-byte key.
        byte[] keyInput = key.getBytes();
        byte[] keyBytes = new byte[8];
        int len = Math.min(keyInput.length, keyBytes.length);
        System.arraycopy(keyInput, 0, keyBytes, 0, len);
        // Unpacks the 8 key bytes into the 64 entries of keyState.
        unpackBits(keyState, 0, keyBytes, 0, 64);
        // Permuting keyState onto itself works because permute gathers into permuteBuffer before
        // copying back.
        permute(keyState, 0, keyState, 0, pc1Table, 56);
        for (int round = 0; round < 16; round++) {
            // The halves rotate in place, so the shifts add up: round 3 uses halves rotated by
            // 1+1+2+2 = 6.
            rotateLeft(keyState, 0, 28, keyShifts[round]);
            rotateLeft(keyState, 28, 28, keyShifts[round]);
            // The round key is taken after the rotation, so round 0 already uses halves rotated by
            // 1.
            permute(subKeys[round], 0, keyState, 0, pc2Table, 48);
        }
        int rawLen2 = 1;
        // Buffer size from the text length n: 2(n-1), rounded up to a multiple of 8, then doubled.
        // For n = 5: rawLen 8, lenX8 8, totalLen 16, two blocks; for n = 0 or 1, totalLen is 0 and
        // crypt returns an empty string.
        int rawLen = (rawLen2<<1) * (text.length()-1);
        int lenX8 = ((rawLen + 7) / 8) * 8;
        int totalLen = lenX8<<1;
        // Also uses the default charset, so textBytes may be longer than text.length().
        byte[] textBytes = text.getBytes();

        // each input byte is followed by a zero byte
        byte[] fullTextBuffer = new byte[totalLen];
        // Copying stops at the buffer end or after the last text byte; the rest stays 0, e.g. for
        // n = 5, bytes 10-15 of the 16 are padding.
        for (int m = 0; m < fullTextBuffer.length && (m/2) < textBytes.length; m+=2) {
            fullTextBuffer[m] = textBytes[m/2];
            fullTextBuffer[m+1] = 0;
        }
        // totalLen is a multiple of 16, so stepping by 8 always covers whole blocks.
        int blockOffset = 0;

        while (blockOffset < totalLen) {
            // Loads the next 8 buffer bytes into the 64 entries of block.
            unpackBits(block, 0, fullTextBuffer, blockOffset, 64);
            permute(block, 0, block, 0, initialPermTable, 64);
            for (int iteration = 0; iteration < 16; iteration++) {
                // The right half is saved here because the round function overwrites it in block.
                System.arraycopy(block, 32, savedHalf, 0, 32);
                byte[] sourceData = block;
                byte[] subKey = subKeys[iteration];

                int numBits = 48;
                // buffer and sourceData are both block, so the round function writes straight into
                // block's right half.
                byte[] buffer = sourceData;
                // Expands the right half (entries 32-63) to 48 bits; positions 1 and 32 wrap
                // around, so edge bits appear twice.
                permute(expandedBlock, 0, buffer, 32, expansionTable, numBits);
                // Mixes the round key into the expanded bits.
                xorInto(expandedBlock, 0, subKey, 0, numBits);
                byte[] expandedData = expandedBlock;
                int j = 0;
                // Each of the 8 six-bit groups selects one 4-bit output; together the 32 output
                // bits replace the right half in order.
                for (int k = 0; k < 8; k++) {
                    // The row, 0-3, comes from the group's first and last bits.
                    int row = ((expandedData[k * 6]) << 1) + expandedData[k * 6 + 5];
                    // colOffset is k*64, where box k starts in sBoxes; e.g. box 2 starts at 128.
                    int colOffset = (k << 2) << 4;
                    // The column, 0-15, comes from the four middle bits, most significant first.
                    // Example: group bits 1,1,0,1,1,0 give row 2 and column 11, so box 0 reads
                    // entry 0 + 32 + 11 = 43.
                    int column = (expandedData[k * 6 + 1] << 3) + (expandedData[k * 6 + 2] << 2) + (expandedData[k * 6 + 3] << 1) + expandedData[k * 6 + 4];
                    // With count 4 all bits come from the same sBoxes byte (i/8 is 0), so only its
                    // low four bits are written, lowest first.
                    unpackBits(buffer, 32 + j, sBoxes, colOffset + (row << 4) + column, 4);
                    j += 4;
                }
                // Permutes the 32 S-box output bits in place, with positions counted within the
                // right half.
                permute(buffer, 32, buffer, 32, pPermTable, 32);
                // The right half becomes the round function's output XOR the old left half.
                xorInto(block, 32, block, 0, 32);
                // The saved old right half becomes the left half, completing the round.
                System.arraycopy(savedHalf, 0, block, 0, 32);
            }
            // After 16 rounds the final permutation is applied to the whole block, in the order
            // the last round left it.
            permute(block, 0, block, 0, finalPermTable, 64);
            // pack the bit block back into 8 bytes
            for (int n = 0; n < 8; n++) {
                // The 8 bytes are cleared first because the packing below ORs bits in.
                fullTextBuffer[blockOffset + n] = 0;
            }
            for (int n = 0; n < 64; n++) {
                // Bit n goes to byte n/8 at bit n%8, the inverse of unpackBits; e.g. bit 13 sets
                // bit 5 of byte 1.
                fullTextBuffer[blockOffset + n / 8] |= block[n] << n % 8;
            }
            // The enciphered block has replaced its plaintext in fullTextBuffer.
            blockOffset += 8;
        }

        // Three chars per byte is the worst case, when every byte is escaped.
        char[] output = new char[fullTextBuffer.length*3];
        int length = 0;
        int buffPosCounter = 0;
        for (int i = 0; i < fullTextBuffer.length; ++i) {
            int bufperChar;
            // Bytes are read as unsigned (& 0xFF), so 128-255 are escaped instead of being
            // compared as negatives.
            if ( (bufperChar = (fullTextBuffer[i] & 0xFF)) >= 'a' && bufperChar <= 'z'
                    || bufperChar >= 'A' && bufperChar <= 'Z'
                    || bufperChar >= '0' && bufperChar <= '9') {
                output[buffPosCounter++] = (char) bufperChar;
                ++length;
            } else {
                // Any other byte becomes %XX in upper-case hex; e.g. 200 gives %C8 and 0 gives
                // %00.
                output[buffPosCounter++] = '%';
                ++length;
                output[buffPosCounter++] = hexDigits[(bufperChar >>> 4) & 15];
                ++length;
                output[buffPosCounter++] = hexDigits[bufperChar & 15];
                ++length;
            }
        }
        // length always equals buffPosCounter, so the copy keeps exactly the chars written.
        char[] trimmedOutput = new char[length];
        System.arraycopy(output, 0, trimmedOutput, 0, length);
        return new String(trimmedOutput);
    }


    /**
     * Upper-case hex digits indexed by a nibble value 0-15.
     */
    private static final char[] hexDigits = { 
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F' };


    /**
     * Used both to mix the round key into expandedBlock and to XOR the left half into the right
     * half within block.
     */
    private static void xorInto(byte[] target, int targetOffset, byte[] source, int sourceOffset, int count) {
        for (int i = 0; i < count; i++) {
            target[targetOffset + i] ^= source[sourceOffset + i];
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static DesCrypt getInstance() {
        if (instance == null) {
            instance = new DesCrypt();
        }
        return instance;
    }


    // unpacks bits (least significant first) into one byte per bit
    private static void unpackBits(byte[] target, int targetOffset, byte[] source, int sourceOffset, int count) {
        // Example: a source byte 0x05 gives entries 1,0,1,0,0,0,0,0; 64 bits read 8 bytes from
        // sourceOffset.
        for (int i = 0; i < count; i++) {
            target[targetOffset + i] = (byte) ((source[sourceOffset + (i / 8)] >> (i % 8)) & 1);
        }
    }

    /**
     * Gathers into permuteBuffer first, so target and source may be the same region, as when block
     * or keyState is permuted in place.
     */
    private static void permute(byte[] target, int targetOffset, byte[] source, int sourceOffset, byte[] permTable, int count) {
        for (int i = 0; i < count; i++) {
            // Table entries are 1-based positions relative to sourceOffset, e.g. entry 32 reads
            // source[sourceOffset + 31].
            permuteBuffer[i] = source[sourceOffset + (permTable[i] - 1)];
        }
        System.arraycopy(permuteBuffer, 0, target, targetOffset, count);
    }

    /**
     * Rotates the 28 entries starting at offset left by shifts: with shifts 2, entries a,b,c,…
     * become c,…,a,b.
     */
    private static void rotateLeft(byte[] source, int offset, int blockSize, int shifts) {
        System.arraycopy(source, offset, rotateBuffer, 0, shifts);
        for (int i = 0; i < 28 - shifts; i++) {
            source[offset + i] = source[offset + i + shifts];
        }
        // Puts the saved leading entries back at the end of the 28.
        System.arraycopy(rotateBuffer, 0, source, offset + 28 - shifts, shifts);
    }

    static {
        // Lists 32 one-based positions within the right half.
        pPermTable = new byte[]{16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10, 2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25};
        // Java zero-fills new arrays, so every entry not assigned below holds 0, e.g. entries 14
        // and 16.
        byte[] array = new byte[512];
        array[0] = 14;
        array[1] = 4;
        array[2] = 13;
        array[3] = 1;
        array[4] = 2;
        array[5] = 15;
        array[6] = 11;
        array[7] = 8;
        array[8] = 3;
        array[9] = 10;
        array[10] = 6;
        array[11] = 12;
        array[12] = 5;
        array[13] = 9;
        array[15] = 7;
        array[17] = 15;
        array[18] = 7;
        array[19] = 4;
        array[20] = 14;
        array[21] = 2;
        array[22] = 13;
        array[23] = 1;
        array[24] = 10;
        array[25] = 6;
        array[26] = 12;
        array[27] = 11;
        array[28] = 9;
        array[29] = 5;
        array[30] = 3;
        array[31] = 8;
        array[32] = 4;
        array[33] = 1;
        array[34] = 14;
        array[35] = 8;
        array[36] = 13;
        array[37] = 6;
        array[38] = 2;
        array[39] = 11;
        array[40] = 15;
        array[41] = 12;
        array[42] = 9;
        array[43] = 7;
        array[44] = 3;
        array[45] = 10;
        array[46] = 5;
        array[48] = 15;
        array[49] = 12;
        array[50] = 8;
        array[51] = 2;
        array[52] = 4;
        array[53] = 9;
        array[54] = 1;
        array[55] = 7;
        array[56] = 5;
        array[57] = 11;
        array[58] = 3;
        array[59] = 14;
        array[60] = 10;
        array[62] = 6;
        array[63] = 13;
        array[64] = 15;
        array[65] = 1;
        array[66] = 8;
        array[67] = 14;
        array[68] = 6;
        array[69] = 11;
        array[70] = 3;
        array[71] = 4;
        array[72] = 9;
        array[73] = 7;
        array[74] = 2;
        array[75] = 13;
        array[76] = 12;
        array[78] = 5;
        array[79] = 10;
        array[80] = 3;
        array[81] = 13;
        array[82] = 4;
        array[83] = 7;
        array[84] = 15;
        array[85] = 2;
        array[86] = 8;
        array[87] = 14;
        array[88] = 12;
        array[90] = 1;
        array[91] = 10;
        array[92] = 6;
        array[93] = 9;
        array[94] = 11;
        array[95] = 5;
        array[97] = 14;
        array[98] = 7;
        array[99] = 11;
        array[100] = 10;
        array[101] = 4;
        array[102] = 13;
        array[103] = 1;
        array[104] = 5;
        array[105] = 8;
        array[106] = 12;
        array[107] = 6;
        array[108] = 9;
        array[109] = 3;
        array[110] = 2;
        array[111] = 15;
        array[112] = 13;
        array[113] = 8;
        array[114] = 10;
        array[115] = 1;
        array[116] = 3;
        array[117] = 15;
        array[118] = 4;
        array[119] = 2;
        array[120] = 11;
        array[121] = 6;
        array[122] = 7;
        array[123] = 12;
        array[125] = 5;
        array[126] = 14;
        array[127] = 9;
        array[128] = 10;
        array[130] = 9;
        array[131] = 14;
        array[132] = 6;
        array[133] = 3;
        array[134] = 15;
        array[135] = 5;
        array[136] = 1;
        array[137] = 13;
        array[138] = 12;
        array[139] = 7;
        array[140] = 11;
        array[141] = 4;
        array[142] = 2;
        array[143] = 8;
        array[144] = 13;
        array[145] = 7;
        array[147] = 9;
        array[148] = 3;
        array[149] = 4;
        array[150] = 6;
        array[151] = 10;
        array[152] = 2;
        array[153] = 8;
        array[154] = 5;
        array[155] = 14;
        array[156] = 12;
        array[157] = 11;
        array[158] = 15;
        array[159] = 1;
        array[160] = 13;
        array[161] = 6;
        array[162] = 4;
        array[163] = 9;
        array[164] = 8;
        array[165] = 15;
        array[166] = 3;
        array[168] = 11;
        array[169] = 1;
        array[170] = 2;
        array[171] = 12;
        array[172] = 5;
        array[173] = 10;
        array[174] = 14;
        array[175] = 7;
        array[176] = 1;
        array[177] = 10;
        array[178] = 13;
        array[180] = 6;
        array[181] = 9;
        array[182] = 8;
        array[183] = 7;
        array[184] = 4;
        array[185] = 15;
        array[186] = 14;
        array[187] = 3;
        array[188] = 11;
        array[189] = 5;
        array[190] = 2;
        array[191] = 12;
        array[192] = 7;
        array[193] = 13;
        array[194] = 14;
        array[195] = 3;
        array[197] = 6;
        array[198] = 9;
        array[199] = 10;
        array[200] = 1;
        array[201] = 2;
        array[202] = 8;
        array[203] = 5;
        array[204] = 11;
        array[205] = 12;
        array[206] = 4;
        array[207] = 15;
        array[208] = 13;
        array[209] = 8;
        array[210] = 11;
        array[211] = 5;
        array[212] = 6;
        array[213] = 15;
        array[215] = 3;
        array[216] = 4;
        array[217] = 7;
        array[218] = 2;
        array[219] = 12;
        array[220] = 1;
        array[221] = 10;
        array[222] = 14;
        array[223] = 9;
        array[224] = 10;
        array[225] = 6;
        array[226] = 9;
        array[228] = 12;
        array[229] = 11;
        array[230] = 7;
        array[231] = 13;
        array[232] = 15;
        array[233] = 1;
        array[234] = 3;
        array[235] = 14;
        array[236] = 5;
        array[237] = 2;
        array[238] = 8;
        array[239] = 4;
        array[240] = 3;
        array[241] = 15;
        array[243] = 6;
        array[244] = 10;
        array[245] = 1;
        array[246] = 13;
        array[247] = 8;
        array[248] = 9;
        array[249] = 4;
        array[250] = 5;
        array[251] = 11;
        array[252] = 12;
        array[253] = 7;
        array[254] = 2;
        array[255] = 14;
        array[256] = 2;
        array[257] = 12;
        array[258] = 4;
        array[259] = 1;
        array[260] = 7;
        array[261] = 10;
        array[262] = 11;
        array[263] = 6;
        array[264] = 8;
        array[265] = 5;
        array[266] = 3;
        array[267] = 15;
        array[268] = 13;
        array[270] = 14;
        array[271] = 9;
        array[272] = 14;
        array[273] = 11;
        array[274] = 2;
        array[275] = 12;
        array[276] = 4;
        array[277] = 7;
        array[278] = 13;
        array[279] = 1;
        array[280] = 5;
        array[282] = 15;
        array[283] = 10;
        array[284] = 3;
        array[285] = 9;
        array[286] = 8;
        array[287] = 6;
        array[288] = 4;
        array[289] = 2;
        array[290] = 1;
        array[291] = 11;
        array[292] = 10;
        array[293] = 13;
        array[294] = 7;
        array[295] = 8;
        array[296] = 15;
        array[297] = 9;
        array[298] = 12;
        array[299] = 5;
        array[300] = 6;
        array[301] = 3;
        array[303] = 14;
        array[304] = 11;
        array[305] = 8;
        array[306] = 12;
        array[307] = 7;
        array[308] = 1;
        array[309] = 14;
        array[310] = 2;
        array[311] = 13;
        array[312] = 6;
        array[313] = 15;
        array[315] = 9;
        array[316] = 10;
        array[317] = 4;
        array[318] = 5;
        array[319] = 3;
        array[320] = 12;
        array[321] = 1;
        array[322] = 10;
        array[323] = 15;
        array[324] = 9;
        array[325] = 2;
        array[326] = 6;
        array[327] = 8;
        array[329] = 13;
        array[330] = 3;
        array[331] = 4;
        array[332] = 14;
        array[333] = 7;
        array[334] = 5;
        array[335] = 11;
        array[336] = 10;
        array[337] = 15;
        array[338] = 4;
        array[339] = 2;
        array[340] = 7;
        array[341] = 12;
        array[342] = 9;
        array[343] = 5;
        array[344] = 6;
        array[345] = 1;
        array[346] = 13;
        array[347] = 14;
        array[349] = 11;
        array[350] = 3;
        array[351] = 8;
        array[352] = 9;
        array[353] = 14;
        array[354] = 15;
        array[355] = 5;
        array[356] = 2;
        array[357] = 8;
        array[358] = 12;
        array[359] = 3;
        array[360] = 7;
        array[362] = 4;
        array[363] = 10;
        array[364] = 1;
        array[365] = 13;
        array[366] = 11;
        array[367] = 6;
        array[368] = 4;
        array[369] = 3;
        array[370] = 2;
        array[371] = 12;
        array[372] = 9;
        array[373] = 5;
        array[374] = 15;
        array[375] = 10;
        array[376] = 11;
        array[377] = 14;
        array[378] = 1;
        array[379] = 7;
        array[380] = 6;
        array[382] = 8;
        array[383] = 13;
        array[384] = 4;
        array[385] = 11;
        array[386] = 2;
        array[387] = 14;
        array[388] = 15;
        array[390] = 8;
        array[391] = 13;
        array[392] = 3;
        array[393] = 12;
        array[394] = 9;
        array[395] = 7;
        array[396] = 5;
        array[397] = 10;
        array[398] = 6;
        array[399] = 1;
        array[400] = 13;
        array[402] = 11;
        array[403] = 7;
        array[404] = 4;
        array[405] = 9;
        array[406] = 1;
        array[407] = 10;
        array[408] = 14;
        array[409] = 3;
        array[410] = 5;
        array[411] = 12;
        array[412] = 2;
        array[413] = 15;
        array[414] = 8;
        array[415] = 6;
        array[416] = 1;
        array[417] = 4;
        array[418] = 11;
        array[419] = 13;
        array[420] = 12;
        array[421] = 3;
        array[422] = 7;
        array[423] = 14;
        array[424] = 10;
        array[425] = 15;
        array[426] = 6;
        array[427] = 8;
        array[429] = 5;
        array[430] = 9;
        array[431] = 2;
        array[432] = 6;
        array[433] = 11;
        array[434] = 13;
        array[435] = 8;
        array[436] = 1;
        array[437] = 4;
        array[438] = 10;
        array[439] = 7;
        array[440] = 9;
        array[441] = 5;
        array[443] = 15;
        array[444] = 14;
        array[445] = 2;
        array[446] = 3;
        array[447] = 12;
        array[448] = 13;
        array[449] = 2;
        array[450] = 8;
        array[451] = 4;
        array[452] = 6;
        array[453] = 15;
        array[454] = 11;
        array[455] = 1;
        array[456] = 10;
        array[457] = 9;
        array[458] = 3;
        array[459] = 14;
        array[460] = 5;
        array[462] = 12;
        array[463] = 7;
        array[464] = 1;
        array[465] = 15;
        array[466] = 13;
        array[467] = 8;
        array[468] = 10;
        array[469] = 3;
        array[470] = 7;
        array[471] = 4;
        array[472] = 12;
        array[473] = 5;
        array[474] = 6;
        array[475] = 11;
        array[477] = 14;
        array[478] = 9;
        array[479] = 2;
        array[480] = 7;
        array[481] = 11;
        array[482] = 4;
        array[483] = 1;
        array[484] = 9;
        array[485] = 12;
        array[486] = 14;
        array[487] = 2;
        array[489] = 6;
        array[490] = 10;
        array[491] = 13;
        array[492] = 15;
        array[493] = 3;
        array[494] = 5;
        array[495] = 8;
        array[496] = 2;
        array[497] = 1;
        array[498] = 14;
        array[499] = 7;
        array[500] = 4;
        array[501] = 10;
        array[502] = 8;
        array[503] = 13;
        array[504] = 15;
        array[505] = 12;
        array[506] = 9;
        array[508] = 3;
        array[509] = 5;
        array[510] = 6;
        array[511] = 11;
        // Box k occupies entries k*64 to k*64+63, and the round reads only the low four bits of
        // each entry.
        sBoxes = array;
        // Lists 48 one-based positions within the 32-bit right half.
        expansionTable = new byte[] { 32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8,
                9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
                16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26,
                27, 28, 29, 28, 29, 30, 31, 32, 1 };
        // Lists 64 one-based positions, applied to the block after the last round.
        finalPermTable = new byte[] { 40, 8, 48, 16, 56, 24, 64, 32,
                39, 7, 47, 15, 55, 23, 63, 31, 38, 6, 46, 14, 54, 22,
                62, 30, 37, 5, 45, 13, 53, 21, 61, 29, 36, 4, 44, 12,
                52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27, 34, 2,
                42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25 };
    }
}
