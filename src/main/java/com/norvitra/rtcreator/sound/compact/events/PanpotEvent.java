package com.norvitra.rtcreator.sound.compact.events;

public class PanpotEvent extends ChannelValueEvent {

	public PanpotEvent(int channel, int value) {
		super(0xE3, channel, value);
	}

	/**
	 * The value is the MIDI pan already halved.
	 */
	public PanpotEvent(int time, int value, int channel) {
		this(channel, value);
		setTime(time);
	}

	public int getPanpotValue() {
		return getValue();
	}
}
