package com.norvitra.rtcreator.sound.compact.events;

/**
 * An event setting a value of one part (channel 0..3 of the track), by default in the common
 * 4-byte form under its status byte.
 */
public abstract class ChannelValueEvent extends Event {

	private int status;

	private int channel;

	private int value;

	ChannelValueEvent(int status, int channel, int value) {
		this.status = status;
		this.channel = channel;
		this.value = value;
	}

	public int getChannel() {
		return this.channel;
	}

	int getValue() {
		return this.value;
	}

	public byte[] getBytes(int delta) {
		return getBytes(delta, this.status, this.channel, this.value);
	}
}
