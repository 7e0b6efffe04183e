package com.norvitra.rtcreator.sound.compact.chunks;

import java.io.ByteArrayOutputStream;

/**
 * A subchunk of a compact media file header: a 4-character type, a 2-byte length, then the data.
 */
public class CompactMediaFileChunk {

	private String type;

	private int length;

	public CompactMediaFileChunk() {
	}

	public CompactMediaFileChunk(String type, int length) {
		this.type = type;
		this.length = length;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getBytes() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] data = getData();

		stream.write(this.type.getBytes(), 0, 4);
		stream.write(this.length >> 8);
		stream.write(this.length);
		stream.write(data, 0, data.length);

		return stream.toByteArray();
	}

	/**
	 * The data after the length; none by default.
	 */
	protected byte[] getData() {
		return new byte[0];
	}
}
