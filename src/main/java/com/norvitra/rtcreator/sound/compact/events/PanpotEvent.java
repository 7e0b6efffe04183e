package com.norvitra.rtcreator.sound.compact.events;

public class PanpotEvent extends Event {

	private int channel;

	private int value;

	public PanpotEvent(int channel, int value) {
		this.channel = channel;
		this.value = value;
	}

	/**
	 * The value is the MIDI pan already halved.
	 */
	public PanpotEvent(int time, int value, int channel) {
		this(channel, value);
		setTime(time);
	}

	public int getChannel() {
		return this.channel;
	}

	public int getPanpotValue() {
		return this.value;
	}

	public byte[] getBytes(int delta) {
		return getBytes(delta, 0xE3, this.channel, this.value);
	}
}
