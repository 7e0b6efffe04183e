/*
 * Sets one part's pitch bend range under status 0xE7; the 4-byte form keeps only the value's low 6
 * bits.
 */
package com.norvitra.rtcreator.sound.compact.events;

public class PitchBendRangeEvent extends ChannelValueEvent {

	public PitchBendRangeEvent(int value, int channel) {
		super(0xE7, channel, value);
	}

	public PitchBendRangeEvent(int time, int value, int channel) {
		this(value, channel);
		setTime(time);
	}

	public int getPitchBendRangeValue() {
		return getValue();
	}
}
