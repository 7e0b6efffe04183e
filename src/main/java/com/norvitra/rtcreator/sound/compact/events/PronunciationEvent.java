package com.norvitra.rtcreator.sound.compact.events;

/**
 * Plays the ADPCM data of an MFi wave track for up to 255 ticks. Readers skip it (class 0xF1,
 * ID 1): the wave is placed by its ADPCM header.
 */
public class PronunciationEvent extends Event {

	private int length;

	public PronunciationEvent(int length) {
		this.length = length;
	}

	/**
	 * Extended event with the part (0) and the length.
	 */
	public byte[] getBytes(int delta) {
		return getExtendedBytes(delta, 0xF1, 1, new byte[] {0, (byte) this.length});
	}
}
