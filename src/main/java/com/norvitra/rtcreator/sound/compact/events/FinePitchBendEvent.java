package com.norvitra.rtcreator.sound.compact.events;

public class FinePitchBendEvent extends ChannelValueEvent {

	/**
	 * A 13-bit bend value. The event has no status byte of its own (see getBytes).
	 */
	public FinePitchBendEvent(int value, int channel) {
		super(0, channel, value);
	}

	/**
	 * The 14-bit MIDI bend is stored halved.
	 */
	public FinePitchBendEvent(int time, int midiValue, int channel) {
		this(midiValue / 2, channel);
		setTime(time);
	}

	public int getFinePitchBendValue() {
		return getValue();
	}

	/**
	 * Delta, 0xFF, the part in bits 6-5 with the bend's top 5 bits, then its low byte.
	 */
	public byte[] getBytes(int delta) {
		return new byte[] {(byte) delta, (byte) 0xFF, 
				(byte) ((getChannel() << 5) | ((getValue() >> 8) & 0x1F)), (byte) getValue()};
	}
}
