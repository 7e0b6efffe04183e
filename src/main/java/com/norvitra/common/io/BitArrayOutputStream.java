package com.norvitra.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that also takes single bits, most significant first. A final partial byte is
 * padded with zero bits.
 */
public class BitArrayOutputStream extends OutputStream {
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	private int current;

	private int bitCount;

	/**
	 * Writes a whole byte (after the bits written so far).
	 */
	public void write(int b) throws IOException {
		writeBits(b, 0, 7);
	}

	/**
	 * Writes bits toBit down to fromBit of value, both inclusive.
	 */
	public void writeBits(int value, int fromBit, int toBit) throws IOException {
		for (int i = toBit; i >= fromBit; i--) {
			current = (current << 1) | ((value >> i) & 1);
			if (++bitCount == 8) {
				bytes.write(current);
				current = 0;
				bitCount = 0;
			}
		}
	}

	public byte[] toByteArray() {
		byte[] result = bytes.toByteArray();
		if (bitCount == 0) {
			return result;
		}
		byte[] padded = new byte[result.length + 1];
		System.arraycopy(result, 0, padded, 0, result.length);
		padded[result.length] = (byte) (current << (8 - bitCount));
		return padded;
	}
}
