/*
 * Track-ending event; the timed constructor gives it an absolute tick so sorting by time places
 * it.
 */
package com.norvitra.rtcreator.sound.compact.events;

public class EndOfTrackEvent extends Event {

	public EndOfTrackEvent() {
	}

	public EndOfTrackEvent(int time) {
		super(time);
	}

	/**
	 * Always 4 bytes: delta, 0xFF, 0xDF, 0.
	 */
	public byte[] getBytes(int delta) {
		return getBytes(delta, 0xDF, 0, 0);
	}
}
