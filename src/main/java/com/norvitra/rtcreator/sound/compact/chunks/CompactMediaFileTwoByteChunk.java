/*
 * Header chunk carrying a 16-bit value high byte first, e.g. 0x0102 as bytes 1, 2; length fixed at
 * 2.
 */
package com.norvitra.rtcreator.sound.compact.chunks;

public class CompactMediaFileTwoByteChunk extends CompactMediaFileChunk {

	int value;

	public CompactMediaFileTwoByteChunk(String type, int value) {
		super(type, 2);
		this.value = value;
	}

	protected byte[] getData() {
		return new byte[] {(byte) (this.value >> 8), (byte) this.value};
	}
}
