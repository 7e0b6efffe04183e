package com.norvitra.rtcreator.sound.compact.events;

public class VolumeEvent extends ChannelValueEvent {

	public VolumeEvent(int channel, int value) {
		super(0xE2, channel, value);
	}

	/**
	 * The MIDI volume (0..127) is stored halved, in 6 bits.
	 */
	public VolumeEvent(int time, int midiVolume, int channel) {
		this(channel, midiVolume / 2);
		setTime(time);
	}

	public int getVolumeValue() {
		return getValue();
	}
}
