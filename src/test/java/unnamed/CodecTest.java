/*
 * Feeds gzip streams made by the JDK's GZIPOutputStream through DeflateInputStream and compares
 * the output with the input, covering stored, fixed and dynamic blocks, skip, the stream's end and
 * a bad header. It also checks HuffmanTree's fixed literal codes on a raw block from Deflater and
 * Adler32Checksum against the JDK's Adler32.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class CodecTest {

	private static byte[] gzip(byte[] data, final int level) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The instance initializer runs after GZIPOutputStream's constructor, so the level is set
		// on its protected Deflater before any data is written.
		GZIPOutputStream gz = new GZIPOutputStream(out) {
			{
				def.setLevel(level);
			}
		};
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}

	private static byte[] inflate(byte[] gz) throws IOException {
		DeflateInputStream in = new DeflateInputStream(new ByteArrayInputStream(gz), 0, 1024, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[700];
		int n;
		// Reads in 700-byte chunks until read returns 0 or -1, so the output is the whole inflated
		// stream.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void inflatesStoredFixedAndDynamicBlocks() throws IOException {
		byte[] text = new byte[100000];
		Random random = new Random(7);
		for (int i = 0; i < text.length; i++) {
			// Each byte comes from the 44-character phrase at a randomly shifted offset of 0 to 2,
			// so the text repeats often but not exactly; the fixed seed keeps the input the same
			// on every run.
			text[i] = (byte) "the quick brown fox jumps over the lazy dog "
					.charAt((i + random.nextInt(3)) % 44);
		}
		byte[] noise = new byte[5000];
		// Random bytes do not compress, so level 0 stores them as they are.
		random.nextBytes(noise);
		// level 0 gives stored blocks, a short text a fixed block, a long one dynamic blocks
		assertArrayEquals(noise, inflate(gzip(noise, 0)));
		assertArrayEquals("hello hello".getBytes(), inflate(gzip("hello hello".getBytes(), 9)));
		assertArrayEquals(text, inflate(gzip(text, 9)));
	}

	@Test
	public void skipMovesOverExactlyN() throws IOException {
		byte[] text = new byte[5000];
		for (int i = 0; i < text.length; i++) {
			// Byte i holds i modulo 256, so after skipping 10 bytes the next read returns 10.
			text[i] = (byte) i;
		}
		DeflateInputStream in = new DeflateInputStream(new ByteArrayInputStream(gzip(text, 6)), 0, 1024, true);
		assertEquals(10, in.skip(10));
		assertEquals(10, in.read());
	}

	@Test
	public void aStreamInflatedAtOnceSkipsItsBufferedBytesAndEnds() throws IOException {
		// the first read inflates the whole short stream, trailer included; the source has bytes
		// left after it, so it has not reported its end
		byte[] gz = gzip("hello world".getBytes(), 9);
		// Sixteen bytes follow the gzip trailer, so the source is not at its end when the stream
		// is.
		DeflateInputStream in = new DeflateInputStream(new ByteArrayInputStream(Arrays.copyOf(gz, gz.length + 16)), 0, 1024, true);
		assertEquals('h', in.read());
		// Skip 5 passes "ello " and the next five bytes are "world"; after that both reads report
		// the end.
		assertEquals(5, in.skip(5));
		byte[] rest = new byte[5];
		assertEquals(5, in.read(rest));
		assertArrayEquals("world".getBytes(), rest);
		assertEquals(-1, in.read());
		assertEquals(-1, in.read());
	}

	@Test
	public void refusesStreamWithoutGzipHeader() {
		try {
			inflate("not a gzip stream".getBytes());
			fail("non-gzip input was accepted");
		} catch (IOException expected) {
		}
	}

	@Test
	public void huffmanTreeDecodesFixedCodeBlock() {
		byte[] input = "abcdefghijklmnop".getBytes();
		// Deflater with nowrap true writes a raw deflate block with no zlib header, so the first
		// bits read are the block header.
		Deflater deflater = new Deflater(9, true);
		deflater.setInput(input);
		deflater.finish();
		byte[] raw = new byte[100];
		int len = deflater.deflate(raw);
		BitStream bits = new BitStream(raw, 0, len);
		// BFINAL = 1, BTYPE = 01 (fixed codes)
		assertEquals(3, bits.peekBits(3));
		bits.dropBits(3);
		for (int i = 0; i < input.length; i++) {
			// The sixteen letters never repeat, so the block holds only literals, each decoded as
			// its own byte value, then symbol 256, the end of the block.
			assertEquals(input[i], HuffmanTree.fixedLiteralTree.decodeSymbol(bits));
		}
		assertEquals(256, HuffmanTree.fixedLiteralTree.decodeSymbol(bits));
	}

	@Test
	public void adler32AgreesWithJdk() {
		byte[] data = new byte[20000];
		new Random(3).nextBytes(data);
		Adler32Checksum mine = new Adler32Checksum();
		// The range starts at offset 5 and runs 19000 bytes, long enough that both sums wrap
		// modulo 65521 many times.
		mine.update(data, 5, 19000);
		Adler32 jdk = new Adler32();
		jdk.update(data, 5, 19000);
		assertEquals(jdk.getValue(), mine.getValue());
	}
}
