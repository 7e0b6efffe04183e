/*
 * Header chunk whose data is a single byte, so its length field is fixed at 1.
 */
package com.norvitra.rtcreator.sound.compact.chunks;

public class CompactMediaFileOneByteChunk extends CompactMediaFileChunk {

	private byte value;

	public CompactMediaFileOneByteChunk(String type, byte value) {
		super(type, 1);
		this.value = value;
	}

	protected byte[] getData() {
		return new byte[] {this.value};
	}
}
