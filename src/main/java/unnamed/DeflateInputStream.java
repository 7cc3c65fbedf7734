/*
 * Decompresses a gzip-wrapped DEFLATE stream and serves the result as an InputStream. The
 * constructor hands the source to Deflate.skipGzipHeader. After that, read, skip and available
 * refill outBuf through inflateChunk whenever it runs low. inflateChunk decodes blocks into outBuf
 * and mirrors every output byte into a 32 KB circular window, which back-references copy from.
 * Compressed bits are pulled a few bytes at a time into a 64-bit buffer by refillBits and taken
 * out by readBits or Deflate.decodeSymbol; stored blocks may instead be copied straight from the
 * source. A state field carries decoding across calls, and the trailer's CRC32 and length are
 * checked against the bytes produced.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class DeflateInputStream extends InputStream {
    private InputStream source;
    /**
     * Set once source.read returns -1. refillBits then stops reading, and read() combines it with
     * an empty buffer to report end of stream.
     */
    private boolean eof;
    /**
     * Decoder phase: 0 expects a block header, 1 decodes the current block, 2 reads the trailer,
     * and 3 means the trailer was accepted so nothing more is decoded.
     */
    private byte state;
    /**
     * When true, produced bytes are fed to Deflate.crc32 and the trailer CRC must match it; the
     * constructor sets it to true.
     */
    private boolean checkChecksum;
    private boolean checksumOk;
    /**
     * Running CRC32 over all output so far, starting from 0 and advanced once per inflateChunk
     * over the bytes outStart..outEnd.
     */
    private int checksum;
    private int[] crcTable = new int[256];
    private int headerFlag;
    private boolean lastBlock;
    private int blockType;
    /**
     * Holds the last 32768 output bytes, written circularly at windowPos. Positions wrap with &
     * 32767, which equals a modulo only because the length is a power of two.
     */
    private byte[] window = new byte[32768];
    private int windowPos = 0;
    /**
     * Count of bytes produced, kept modulo 2^32 so it can be compared with the 32-bit size in the
     * trailer.
     */
    private long totalOut = 0L;
    /**
     * Bytes outRead..outEnd are decoded but unread, and outStart..outEnd is what the current
     * inflateChunk call added. The array is 300 bytes larger than outCapacity, and decoding stops
     * once 300 or fewer bytes are free, so one whole DEFLATE match (at most 258 bytes) always fits
     * without a bounds check.
     */
    private byte[] outBuf;
    private int outCapacity;
    private int outEnd = 0;
    private int outStart = 0;
    private int outRead = 0;
    /**
     * Bytes of the current stored block not yet copied. A nonzero value keeps the decode loop
     * running even when the bit buffer is empty.
     */
    private int storedRemaining;
    // bitBuffer[0] holds the pending bits, bitBuffer[1] how many of them are valid
    private long[] bitBuffer = new long[2];
    /**
     * Rebuilt at every fixed or dynamic block header; stored blocks leave these tables as they
     * were.
     */
    private short[] litLenTable;
    private short[] distTable;
    /**
     * Scratch space for refillBits, which never asks for more than 7 bytes.
     */
    private byte[] byteBuf = new byte[8];

    public DeflateInputStream(InputStream input, int mode, int bufferSize, boolean verify) throws IOException {
        this.source = input;
        this.eof = false;
        this.state = 0;
        this.checkChecksum = true;
        this.headerFlag = 1;
        this.bitBuffer = new long[2];
        this.litLenTable = new short[1152];
        this.distTable = new short[128];
        // The capacity is 1024 whatever bufferSize was, so outBuf is 1324 bytes and skip's scratch
        // buffer is 1024.
        bufferSize = 1024;
        this.outCapacity = bufferSize;
        this.outBuf = new byte[bufferSize + 300];

        // headerFlag is 1 at this point, so the source is positioned past the header before the
        // first block header is read from it.
        if (this.headerFlag == 1) {
            Deflate.skipGzipHeader(input);
        }
        this.checksum = 0;
    }

    public final void close() throws IOException {
        this.source.close();
        this.bitBuffer = null;
        this.litLenTable = null;
        this.distTable = null;
    }

    /**
     * Copies length bytes of the circular window, starting at offset, into output, splitting into
     * two arraycopy calls when the run passes the window's end. Example: offset 32760 and length
     * 20 copy 8 bytes from the tail, then 12 from index 0. length must not exceed 32768.
     */
    private void copyFromWindow(int offset, int length, byte[] output, int outOffset)
    {
        if(offset+length<window.length)
        {
            System.arraycopy(window,offset,output,0+outOffset,length);
        }
        else
        {
            System.arraycopy(window,offset,output,0+outOffset,window.length-offset);
            System.arraycopy(window,0,output,window.length-offset+outOffset,length-(window.length-offset));
        }
    }

    /**
     * Mirror of copyFromWindow: writes availableSize bytes of input at writeOffset, wrapping to
     * the window's start. Callers advance windowPos themselves with & 32767.
     */
    private void copyToWindow(int writeOffset, int availableSize, byte[] input, int inputOffset)
    {
        if(availableSize+writeOffset<window.length)
        {
            System.arraycopy(input,inputOffset,window,writeOffset,availableSize);
        }
        else
        {
            System.arraycopy(input,inputOffset,window,writeOffset,window.length-writeOffset);
            System.arraycopy(input,inputOffset+(window.length-writeOffset),window,0,availableSize-(window.length-writeOffset));
        }

    }

    /**
     * Decodes as much as fits into outBuf, resuming from the saved state. The unread tail is first
     * moved to the front, and afterwards totalOut and the CRC are advanced over exactly the bytes
     * this call added.
     */
    private void inflateChunk() throws IOException
    {
        byte[] out;
        // Compaction shifts the unread bytes to index 0. For example, outRead 1000 and outEnd 1024
        // leave 24 bytes at 0..23 with outEnd 24.
        System.arraycopy(out = this.outBuf, this.outRead, out, 0, this.outEnd - this.outRead);
        this.outEnd -= this.outRead;
        this.outRead = 0;
        // outStart marks where this call's new output begins, for the CRC and length update at the
        // end.
        this.outStart = this.outEnd;
        // The bit buffer is primed only when no stored block is mid-copy. During such a copy,
        // bytes are read straight from source, and buffering them would pull block data into the
        // bit stream out of order.
        if (this.storedRemaining == 0 && this.bitBuffer[1] < 15L) {
            this.refillBits();
        }
        // there is some input left and the output buffer is not full
        // loop until the input and/or output is exhausted
        while (this.outBuf.length - this.outEnd > 300 && (this.bitBuffer[1] > 0L || this.storedRemaining > 0) && this.state != 3) {

            if (this.state == 0) {
                // read the next block header
                int i = 0;
                // Scratch arrays for one block's codes, sized to the DEFLATE alphabets: 286
                // literal/length symbols and 30 distance symbols.
                int[] distCodes = new int[30];
                int[] distSymbols = new int[30];
                byte[] distLengths = new byte[30];
                int[] litCodes = new int[286];
                int[] litSymbols = new int[286];
                byte[] litLengths = new byte[286];
                this.lastBlock = this.readBits(1L) == 1;
                this.blockType = this.readBits(2L);
                // Block type 3 is reserved in DEFLATE and is rejected.
                if (this.blockType == 3) {
                    throw new IllegalArgumentException();
                }
                if (this.blockType == 1) {
                    // For a fixed Huffman block, Deflate.buildFixedTables supplies the codes and
                    // lengths, and the symbol arrays map each slot to itself, so a decoded symbol
                    // equals its index.
                    Deflate.buildFixedTables(litCodes, litLengths, distCodes, distLengths);
                    for (i = 0; i < 286; i++) {
                        litSymbols[i] = i;
                    }
                    for (i = 0; i < 30; i++) {
                        distSymbols[i] = i;
                    }
                    Deflate.buildDecodeTree(litCodes, litLengths, litSymbols, this.litLenTable);
                    Deflate.buildDecodeTree(distCodes, distLengths, distSymbols, this.distTable);
                } else if (this.blockType == 2) {
                    // compressed by dynamic Huffman coding

                    int hlit = this.readBits(5L);
                    // Together with hlit, these header fields give the counts that follow:
                    // hlit+257 literal/length lengths, hdist+1 distance lengths and hclen+4
                    // code-length code lengths.
                    int hdist = this.readBits(5L);
                    int hclen = this.readBits(4L);
                    // Counts beyond the arrays are rejected; for example, hlit 30 would need 287
                    // literal/length slots.
                    if (hlit + 257 > litLengths.length || hdist + 1 > distLengths.length) {
                        throw new IOException("3");
                    }
                    // The order in which DEFLATE sends the 3-bit code-length code lengths. Index 3
                    // keeps its default of 0.
                    int[] codeLengthOrder = new int[19];
                    codeLengthOrder[0] = 16;
                    codeLengthOrder[1] = 17;
                    codeLengthOrder[2] = 18;
                    codeLengthOrder[4] = 8;
                    codeLengthOrder[5] = 7;
                    codeLengthOrder[6] = 9;
                    codeLengthOrder[7] = 6;
                    codeLengthOrder[8] = 10;
                    codeLengthOrder[9] = 5;
                    codeLengthOrder[10] = 11;
                    codeLengthOrder[11] = 4;
                    codeLengthOrder[12] = 12;
                    codeLengthOrder[13] = 3;
                    codeLengthOrder[14] = 13;
                    codeLengthOrder[15] = 2;
                    codeLengthOrder[16] = 14;
                    codeLengthOrder[17] = 1;
                    codeLengthOrder[18] = 15;

                    // Identity mapping for the 19 code-length symbols; slot 0 keeps its default of
                    // 0.
                    int[] codeLengthSymbols = new int[19];
                    codeLengthSymbols[1] = 1;
                    codeLengthSymbols[2] = 2;
                    codeLengthSymbols[3] = 3;
                    codeLengthSymbols[4] = 4;
                    codeLengthSymbols[5] = 5;
                    codeLengthSymbols[6] = 6;
                    codeLengthSymbols[7] = 7;
                    codeLengthSymbols[8] = 8;
                    codeLengthSymbols[9] = 9;
                    codeLengthSymbols[10] = 10;
                    codeLengthSymbols[11] = 11;
                    codeLengthSymbols[12] = 12;
                    codeLengthSymbols[13] = 13;
                    codeLengthSymbols[14] = 14;
                    codeLengthSymbols[15] = 15;
                    codeLengthSymbols[16] = 16;
                    codeLengthSymbols[17] = 17;
                    codeLengthSymbols[18] = 18;
                    byte[] codeLengthLengths = new byte[19];
                    int[] codeLengthCodes = new int[19];
                    // Only hclen+4 lengths are read, and the rest stay 0 and get no code. For
                    // example, hclen 0 reads just the lengths for symbols 16, 17, 18 and 0.
                    for (i = 0; i < hclen + 4; i++) {
                        codeLengthLengths[codeLengthOrder[i]] = (byte) this.readBits(3L);
                    }
                    // Canonical codes are derived from the lengths and then bit-reversed. DEFLATE
                    // packs Huffman codes starting from their most significant bit, while readBits
                    // takes bits from the least significant end.
                    Deflate.computeHuffmanCodes(codeLengthCodes, codeLengthLengths);
                    Deflate.reverseBits(codeLengthCodes, codeLengthLengths);
                    short[] codeLengthTable = new short[76];
                    Deflate.buildDecodeTree(codeLengthCodes, codeLengthLengths, codeLengthSymbols, codeLengthTable);
                    // Lengths past the transmitted counts remain 0, which means the symbol has no
                    // code.
                    for (i = 0; i < litLengths.length; i++) {
                        litLengths[i] = 0;
                    }
                    for (i = 0; i < distLengths.length; i++) {
                        distLengths[i] = 0;
                    }
                    byte length = 0;
                    i = 0;
                    // Literal/length and distance lengths are read as one run of hlit+257+hdist+1
                    // entries, so a repeat may cross from the first array into the second.
                    while (i < hlit + 257 + hdist + 1) {
                        // decodeSymbol is given only the bit buffer, so at least 15 bits (the
                        // longest DEFLATE code) are made available first.
                        if (this.bitBuffer[1] < 15L) {
                            this.refillBits();
                        }
                        int symbol;
                        symbol = Deflate.decodeSymbol(this.bitBuffer, codeLengthTable);
                        if (symbol < 0 || symbol > 18) {
                            throw new IOException("3");
                        }
                        // Symbols 0-15 are a length used once. Symbol 16 repeats the previous
                        // length 3-6 times, and 17 and 18 write 3-10 and 11-138 zeros. For
                        // example, 18 with extra bits 20 writes 31 zeros. A 16 that comes first
                        // reuses the initial length 0.
                        if (symbol < 16) {
                            length = (byte) symbol;
                            symbol = 1;
                        } else if (symbol == 16) {
                            symbol = this.readBits(2L) + 3;
                        } else if (symbol == 17) {
                            length = 0;
                            symbol = this.readBits(3L) + 3;
                        } else if (symbol == 18) {
                            length = 0;
                            symbol = this.readBits(7L) + 11;
                        }
                        // symbol now holds the repeat count
                        if (i + symbol > hlit + 257 + hdist + 1) {
                            throw new IOException("3");
                        }
                        for (int repeat = 0; repeat < symbol; repeat++) {
                            if (i < hlit + 257) {
                                litLengths[i] = length;
                            } else {
                                distLengths[i - (hlit + 257)] = length;
                            }
                            i++;
                        }
                    }
                    // Decode tables for the block are built from the collected lengths, the same
                    // way as for the code-length alphabet.
                    Deflate.computeHuffmanCodes(litCodes, litLengths);
                    for (i = 0; i < litSymbols.length; i++) {
                        litSymbols[i] = i;
                    }
                    Deflate.reverseBits(litCodes, litLengths);
                    Deflate.buildDecodeTree(litCodes, litLengths, litSymbols, this.litLenTable);
                    for (i = 0; i < distSymbols.length; i++) {
                        distSymbols[i] = i;
                    }
                    Deflate.computeHuffmanCodes(distCodes, distLengths);
                    Deflate.reverseBits(distCodes, distLengths);
                    Deflate.buildDecodeTree(distCodes, distLengths, distSymbols, this.distTable);
                } else {
                    // stored block: skip to a byte boundary, then copy the bytes as they are

                    this.readBits(this.bitBuffer[1] & 7L);
                    // Before this, bitBuffer[1] & 7 bits are discarded. Bits enter the buffer in
                    // whole bytes, so that count is exactly what remains of the current byte. LEN
                    // is then read as two bytes, low byte first.
                    this.storedRemaining = this.readBits(8L) | this.readBits(8L) << 8;

                    if (this.bitBuffer[1] < 15L) {
                        this.refillBits();
                    }
                    // NLEN must be the one's complement of LEN, so the two always sum to 65535;
                    // for example, LEN 5 needs NLEN 65530.
                    if (this.storedRemaining + (this.readBits(8L) | this.readBits(8L) << 8) != 65535) {
                        throw new IOException("3");
                    }
                    // Bytes already sitting in the bit buffer belong to the block and are drained
                    // first. Whatever is left is copied straight from source in state 1.
                    while (this.bitBuffer[1] != 0L && this.storedRemaining > 0) {
                        int value = this.readBits(8L);
                        this.window[this.windowPos] = (byte) value;
                        this.windowPos = this.windowPos + 1 & 32767;
                        this.outBuf[this.outEnd] = (byte) value;
                        this.outEnd++;
                        this.storedRemaining--;
                    }
                }

                // Every header kind moves to body decoding. A stored block with LEN 0 then ends at
                // once on the next pass of state 1.
                this.state = 1;
            }

            if (state == 1) {
                if (blockType == 0) {
                    if (storedRemaining > 0) {
                        // chunk is the smaller of the free space and storedRemaining, and the
                        // loop's 300-byte margin keeps it positive. A short read leaves the rest
                        // for later passes.
                        int chunk = this.outBuf.length - this.outEnd > this.storedRemaining ? this.storedRemaining : this.outBuf.length - this.outEnd;
                        int bytesRead = this.source.read(this.outBuf, this.outEnd, chunk);
                        // The source ending inside a stored block is reported as an error.
                        if (bytesRead < 0) {
                            throw new IOException("3");
                        }

                        this.copyToWindow(this.windowPos, bytesRead, this.outBuf, this.outEnd);
                        this.outEnd += bytesRead;
                        this.windowPos = this.windowPos + bytesRead & 32767;
                        this.storedRemaining -= bytesRead;
                    } else {
                        // Once the block is done, decoding goes to the trailer after the last
                        // block and to the next header otherwise. The refill is needed because the
                        // direct copy may have left the bit buffer empty.
                        if (this.lastBlock) {
                            this.state = 2;
                        } else {
                            this.state = 0;
                        }
                        if (this.bitBuffer[1] < 15L) {
                            this.refillBits();
                        }
                    }
                } else {
                    if (bitBuffer[1] < 15L) {
                        this.refillBits();
                    }
                    int symbol = Deflate.decodeSymbol(this.bitBuffer, this.litLenTable);
                    // A literal byte is appended to both the window and the output.
                    if (symbol < 256) {
                        window[windowPos] = (byte) symbol;
                        windowPos = windowPos + 1 & 32767;
                        outBuf[outEnd] = (byte) symbol;
                        outEnd++;
                    } else if (symbol == 256) {
                        if (this.lastBlock) {
                            this.state = 2;
                        } else {
                            this.state = 0;
                        }
                    } else {
                        if (symbol > 285) {
                            throw new IOException("1");
                        }
                        // copy length/distance pair; the tables hold extra-bit counts followed by base values
                        int length = this.readBits(Deflate.lengthBase[(symbol - 257) * 2]);
                        // The length is the extra bits read with the count from lengthBase plus
                        // the base stored beside it; symbol 257 uses entries 0 and 1.
                        length += Deflate.lengthBase[(symbol - 257) * 2 + 1];
                        if (bitBuffer[1] < 15L) {
                            refillBits();
                        }
                        int distSymbol = Deflate.decodeSymbol(this.bitBuffer, this.distTable);
                        if (distSymbol < 0 || distSymbol > 29) {
                            throw new IOException("1");
                        }
                        int distance = this.readBits(Deflate.distanceBase[distSymbol * 2]);
                        distance += Deflate.distanceBase[distSymbol * 2 + 1];
                        // copyFrom is windowPos - distance wrapped into the window; for example,
                        // windowPos 10 and distance 20 give 32758.
                        int copyFrom = this.windowPos - distance + (this.windowPos - distance < 0 ? this.window.length : 0);
                        // When distance < length the copy overlaps its own output. The produced
                        // run repeats with period distance, so copying the same distance bytes
                        // from copyFrom again each time is correct. For example, distance 3 and
                        // length 8 give two 3-byte copies and a 2-byte remainder, all read from
                        // copyFrom. When distance ≥ length, fullCopies is 0 and only the remainder
                        // is copied.
                        int fullCopies = length / distance;
                        int remainder = length - distance * fullCopies;
                        for (int copy = 0; copy < fullCopies; copy++) {
                            this.copyFromWindow(copyFrom, distance, this.outBuf, this.outEnd);
                            this.copyToWindow(this.windowPos, distance, this.outBuf, this.outEnd);
                            this.outEnd += distance;
                            this.windowPos = this.windowPos + distance & 32767;
                        }
                        this.copyFromWindow(copyFrom, remainder, this.outBuf, this.outEnd);
                        this.copyToWindow(this.windowPos, remainder, this.outBuf, this.outEnd);
                        this.outEnd += remainder;
                        this.windowPos = this.windowPos + remainder & 32767;
                    }
                    if (this.bitBuffer[1] < 15L) {
                        this.refillBits();
                    }
                }
            }
            if (state == 2) {
                this.state = 3;
                // This call's output is counted and checksummed here because state 3 skips the
                // update after the loop, so these bytes are counted exactly once.
                this.totalOut = this.totalOut + this.outEnd - this.outStart & 4294967295L;

                if (this.checkChecksum) {
                    this.checksum = Deflate.crc32(this.crcTable, this.checksum, this.outBuf, this.outStart, this.outEnd - this.outStart);
                }

                // trailer: CRC32 followed by the uncompressed size
                this.readBits(this.bitBuffer[1] & 7L);
                // The trailer starts on a byte boundary. Both of its fields are 32-bit values
                // assembled low byte first.
                byte zero = 0;
                int expectedCrc;
                expectedCrc = zero;
                expectedCrc += this.readBits(8L) | this.readBits(8L) << 8 | this.readBits(8L) << 16 | this.readBits(8L) << 24;
                // The stored size must equal totalOut, which is already reduced modulo 2^32.
                this.checksumOk = (this.readBits(8L) | this.readBits(8L) << 8 | this.readBits(8L) << 16 | this.readBits(8L) << 24) == this.totalOut;

                if (this.checkChecksum) {
                    this.checksumOk &= this.checksum == expectedCrc;
                }
                if (!this.checksumOk) {
                    throw new IOException("2");
                }
            }
        }
        // When decoding stopped early (buffer nearly full or input drained), the new bytes are
        // counted here instead.
        if (this.state != 3) {
            this.totalOut = this.totalOut + this.outEnd - this.outStart & 4294967295L;
            if (this.checkChecksum) {
                this.checksum = Deflate.crc32(this.crcTable, this.checksum, this.outBuf, this.outStart, this.outEnd - this.outStart);
            }
        }
    }

    /**
     * Returns the next count bits, least significant first, refilling once if too few are
     * buffered. A count of 0 returns 0 without touching the buffer.
     */
    private int readBits(long count) throws IOException
    {
        if(count==0)
        {
            return 0;
        }
        if (bitBuffer[1] < count)
        {
            refillBits();
        }
        int bits = (int)(this.bitBuffer[0] & (1 << (int)count) - 1);
        this.bitBuffer[0] >>>= (int)count;
        this.bitBuffer[1] -= count;
        return bits;
    }

    private void refillBits() throws IOException{
        int bytesRead;
        if (!this.eof) {

            // Asks for as many whole bytes as keep the buffer under 64 bits. With 10 bits
            // buffered, 8 - 1 - 1 = 6 bytes are requested, for 58 bits; with none buffered, 7
            // bytes are requested, for 56 bits.
            int wanted = (int)(8 - this.bitBuffer[1] / 8 - 1);
            if((bytesRead=this.source.read(this.byteBuf, 0, wanted))==-1)
            {
                this.eof = true;
            }

            for (int i = 0; i < bytesRead; i++) {
                // Each byte is placed just above the valid bits: the 8 target bits are cleared
                // first, and negative Java bytes are converted to 0-255 so sign bits do not spill
                // into higher positions.
                this.bitBuffer[0] &= ~(255L << (int)this.bitBuffer[1]);
                if (this.byteBuf[i] < 0) {
                    this.bitBuffer[0] |= (long)(this.byteBuf[i] + 256) << (int)this.bitBuffer[1];
                } else {
                    this.bitBuffer[0] |= (long)this.byteBuf[i] << (int)this.bitBuffer[1];
                }
                this.bitBuffer[1] += 8L;
            }
        }
    }

    /**
     * Decodes when fewer than outBuf.length - 300 (1024) unread bytes are buffered, then reports
     * how many bytes are ready.
     */
    public final int available() throws IOException {
        if (this.outEnd - this.outRead < this.outBuf.length - 300) {
            this.inflateChunk();
        }
        return this.outEnd - this.outRead;
    }

    /**
     * Reads through a scratch buffer of outCapacity bytes, at most n bytes, and stops once the stream is finished
     * and its buffered bytes are read.
     */
    public final long skip(long n) throws IOException {
        long skipped = 0L;
        byte[] buffer = new byte[this.outCapacity];
        // loop until the requested number of bytes is read or
        // until the end of the input stream is reached
        while (skipped < n && (this.state != 3 || this.outEnd > this.outRead)) {
            int count = this.read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
            if (count < 0) break;
            skipped += count;
        }
        return skipped;
    }

    public final int read() throws IOException {
        if (this.outEnd - this.outRead == 0) {
            this.inflateChunk();
        }
        // Returns -1 only once the buffer is empty and source has reached its end or the stream is finished.
        if (this.outEnd - this.outRead == 0 && (this.eof || this.state == 3)) {
            return -1;
        }
        // Converts the signed byte to 0-255; for example, -1 becomes 255.
        return this.outBuf[this.outRead++] + 256 & 255;
    }

    public final int read(byte[] buffer) throws IOException {
        return this.read(buffer, 0, buffer.length);
    }

    /**
     * Decodes first if the buffer holds less than a full capacity, then copies min(length,
     * available) bytes. Because available() applies the same test, inflateChunk can run twice in
     * one call.
     */
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.outEnd - this.outRead < this.outBuf.length - 300) {
            this.inflateChunk();
        }
        int ready = this.available();
        int count = length > ready ? ready : length;
        System.arraycopy(this.outBuf, this.outRead, buffer, offset, count);
        this.outRead += count;
        if (count != 0 || length == 0) {
            return count;
        }
        // Returns -1 whenever no byte could be copied for a non-zero length.
        return -1;
    }
}
