package com.norvitra.rtcreator.sound.spmidi.events;

/**
 * Pitch bend with a 14-bit value, 8192 being the centre.
 */
public class PitchBendVoiceEvent extends VoiceEvent {
	private short value = 8192;

	public PitchBendVoiceEvent() {
		super((short)0);
	}

	public short getValue() {
		return this.value;
	}

	public void setValue(short value) {
		this.value = value;
	}
}
