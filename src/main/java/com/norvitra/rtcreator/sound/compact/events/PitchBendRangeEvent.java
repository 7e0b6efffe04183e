package com.norvitra.rtcreator.sound.compact.events;

public class PitchBendRangeEvent extends Event {

	private int value;

	private int channel;

	public PitchBendRangeEvent(int value, int channel) {
		this.value = value;
		this.channel = channel;
	}

	public PitchBendRangeEvent(int time, int value, int channel) {
		this(value, channel);
		setTime(time);
	}

	public int getChannel() {
		return this.channel;
	}

	public int getPitchBendRangeValue() {
		return this.value;
	}

	public byte[] getBytes(int delta) {
		return getBytes(delta, 0xE7, this.channel, this.value);
	}
}
