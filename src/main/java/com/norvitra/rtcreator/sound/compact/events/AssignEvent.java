package com.norvitra.rtcreator.sound.compact.events;

/**
 * Assigns the ADPCM data of an MFi wave track to part 0. Readers skip it (class 0xF0, ID 1).
 */
public class AssignEvent extends Event {

	public byte[] getBytes(int delta) {
		return getExtendedBytes(delta, 0xF0, 1, new byte[] {0});
	}
}
