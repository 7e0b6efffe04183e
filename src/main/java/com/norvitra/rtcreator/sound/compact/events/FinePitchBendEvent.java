package com.norvitra.rtcreator.sound.compact.events;

public class FinePitchBendEvent extends Event {

	private int value;

	private int channel;

	/**
	 * A 13-bit bend value.
	 */
	public FinePitchBendEvent(int value, int channel) {
		this.value = value;
		this.channel = channel;
	}

	/**
	 * The 14-bit MIDI bend is stored halved.
	 */
	public FinePitchBendEvent(int time, int midiValue, int channel) {
		this(midiValue / 2, channel);
		setTime(time);
	}

	public int getChannel() {
		return this.channel;
	}

	public int getFinePitchBendValue() {
		return this.value;
	}

	/**
	 * Delta, 0xFF, the part in bits 6-5 with the bend's top 5 bits, then its low byte.
	 */
	public byte[] getBytes(int delta) {
		return new byte[] {(byte) delta, (byte) 0xFF, 
				(byte) ((this.channel << 5) | ((this.value >> 8) & 0x1F)), (byte) this.value};
	}
}
