package com.norvitra.rtcreator.sound.smaf.events;

/**
 * An exclusive message (0xFF 0xF0, length, data), such as a voice definition in the setup data.
 * It is kept as read so that a parsed file is written back with it.
 */
public class ExclusiveEvent extends SMAFEvent {

	byte[] data;

	public ExclusiveEvent(byte[] data) {
		this.data = data;
	}
	
}
