package com.norvitra.rtcreator.sound.compact.events;

public class TimebaseTempoEvent extends Event {

	private byte timebase;

	private int tempo;

	/**
	 * The timebase is an index (see CompactMediaFile.getTimebase), given bare or as the status
	 * byte 0xC0 + index; the tempo is in beats per minute.
	 */
	public TimebaseTempoEvent(byte timebase, int tempo) {
		this.timebase = timebase;
		this.tempo = tempo;
	}

	public int getTimebase() {
		return this.timebase & 0x0F;
	}

	public int getTempo() {
		return this.tempo;
	}

	public byte[] getBytes(int delta) {
		return new byte[] {(byte) delta, (byte) 0xFF, (byte) (0xC0 | getTimebase()), (byte) this.tempo};
	}
}
