package com.norvitra.rtcreator.sound.compact.events;

public class VolumeEvent extends Event {

	private int channel;

	private int value;

	public VolumeEvent(int channel, int value) {
		this.channel = channel;
		this.value = value;
	}

	/**
	 * The MIDI volume (0..127) is stored halved, in 6 bits.
	 */
	public VolumeEvent(int time, int midiVolume, int channel) {
		this(channel, midiVolume / 2);
		setTime(time);
	}

	public int getChannel() {
		return this.channel;
	}

	public int getVolumeValue() {
		return this.value;
	}

	public byte[] getBytes(int delta) {
		return getBytes(delta, 0xE2, this.channel, this.value);
	}
}
