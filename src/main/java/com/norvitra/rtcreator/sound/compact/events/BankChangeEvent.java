package com.norvitra.rtcreator.sound.compact.events;

public class BankChangeEvent extends ChannelValueEvent {

	public BankChangeEvent(int channel, int value) {
		super(0xE1, channel, value);
	}

	/**
	 * Bank 2 holds MIDI instruments 0..63 and bank 3 64..127; a drum part (MIDI channel 9) takes
	 * bank 63, which with program 0 is read back as channel 9.
	 */
	public BankChangeEvent(int time, int instrument, int channel, int midiChannel) {
		this(channel, midiChannel == 9 ? 63 : 2 + instrument / 64);
		setTime(time);
	}

	public int getBankChangeValue() {
		return getValue();
	}
}
