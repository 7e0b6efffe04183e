package com.norvitra.rtcreator.sound.compact.events;

public class ProgramChangeEvent extends Event {

	private int channel;

	private int value;

	public ProgramChangeEvent(int channel, int value) {
		this.channel = channel;
		this.value = value;
	}

	/**
	 * Program of a MIDI instrument within its 64-program bank (see BankChangeEvent); a drum part
	 * (MIDI channel 9) takes program 0.
	 */
	public ProgramChangeEvent(int time, int instrument, int channel, int midiChannel) {
		this(channel, midiChannel == 9 ? 0 : instrument % 64);
		setTime(time);
	}

	public int getChannel() {
		return this.channel;
	}

	public int getProgramChangeValue() {
		return this.value;
	}

	public byte[] getBytes(int delta) {
		return getBytes(delta, 0xE0, this.channel, this.value);
	}
}
