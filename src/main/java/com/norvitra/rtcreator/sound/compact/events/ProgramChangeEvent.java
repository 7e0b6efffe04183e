package com.norvitra.rtcreator.sound.compact.events;

public class ProgramChangeEvent extends ChannelValueEvent {

	public ProgramChangeEvent(int channel, int value) {
		super(0xE0, channel, value);
	}

	/**
	 * Program of a MIDI instrument within its 64-program bank (see BankChangeEvent); a drum part
	 * (MIDI channel 9) takes program 0.
	 */
	public ProgramChangeEvent(int time, int instrument, int channel, int midiChannel) {
		this(channel, midiChannel == 9 ? 0 : instrument % 64);
		setTime(time);
	}

	public int getProgramChangeValue() {
		return getValue();
	}
}
