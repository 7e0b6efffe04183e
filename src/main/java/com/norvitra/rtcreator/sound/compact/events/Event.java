package com.norvitra.rtcreator.sound.compact.events;

import java.io.ByteArrayOutputStream;

/**
 * An event of a compact media file track. Parsed events hold the delta from the previous event,
 * events being written hold absolute ticks; track chunks sort them by time.
 */
public abstract class Event implements Comparable {

	private int time;

	public Event() {
	}

	public Event(int time) {
		this.time = time;
	}

	public int getTime() {
		return this.time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Every event starts with its delta byte (0..255).
	 */
	public abstract byte[] getBytes(int delta);

	public int compareTo(Object object) {
		return this.time - ((Event) object).getTime();
	}

	/**
	 * The common 4-byte form: delta, 0xFF, status, then the part in bits 7-6 and a 6-bit value.
	 */
	protected byte[] getBytes(int delta, int status, int channel, int value) {
		return new byte[] {(byte) delta, (byte) 0xFF, (byte) status, 
				(byte) ((channel << 6) | (value & 0x3F))};
	}

	/**
	 * The MFi extended form: delta, 0xFF, 0xF0, a 2-byte length, 0x11, class, ID, then the data.
	 */
	protected byte[] getExtendedBytes(int delta, int eventClass, int eventID, byte[] data) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int length = 3 + data.length;

		stream.write(delta);
		stream.write(0xFF);
		stream.write(0xF0);
		stream.write(length >> 8);
		stream.write(length);
		stream.write(0x11);
		stream.write(eventClass);
		stream.write(eventID);
		stream.write(data, 0, data.length);

		return stream.toByteArray();
	}
}
