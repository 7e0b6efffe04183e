/*
 * Encodes a loop marker event: a delta byte, the bytes 255 and 209, then the point, jump ID and
 * loop count packed through writeBits.
 */
package com.norvitra.rtcreator.sound.compact.events;

import com.norvitra.common.io.BitArrayOutputStream;

import java.io.IOException;

public class JumpEvent extends Event {

	private byte point;

	private byte jumpID;

	private byte numberOfLoops;

	public JumpEvent(byte point, byte jumpID, byte numberOfLoops) {
		this.point = point;
		this.jumpID = jumpID;
		this.numberOfLoops = numberOfLoops;
	}

	public String toString() {
		return new StringBuffer().append("[JumpEvent - Time: ").append(getTime()).append(" Point: ").append(getPoint()).append(" Jump ID: ")
				.append(getJumpID()).append(" Number of loops: ").append(getNumberOfLoops()).append(" ]").toString();
	}

	/**
	 * Returns an empty array if writing fails.
	 */
	public byte[] getBytes(int delta) {
		try {
			BitArrayOutputStream baos = new BitArrayOutputStream();
			// The delta fills a single byte; CompactMediaFileTrackChunk keeps it within 255 by
			// inserting NOP events for longer gaps.
			baos.write(delta);
			baos.write(255);
			baos.write(209);

			baos.writeBits(this.point, 0, 1);

			baos.writeBits(this.jumpID, 0, 1);

			baos.writeBits(this.numberOfLoops, 0, 3);
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	public byte getJumpID() {
		return this.jumpID;
	}

	public byte getNumberOfLoops() {
		return this.numberOfLoops;
	}

	public byte getPoint() {
		return this.point;
	}
}
