/*
 * Carries a MIDI control change: the controller number and its value on the channel kept by
 * VoiceEvent, all as shorts fixed at construction.
 */
package com.norvitra.rtcreator.sound.spmidi.events;

public class ControllerChangeVoiceEvent extends VoiceEvent {
	private short controllerNumber;
	private short controllerValue;

	public ControllerChangeVoiceEvent(short channel, short controllerNumber, short controllerValue) {
		super(channel);
		this.controllerNumber = controllerNumber;
		this.controllerValue = controllerValue;
	}

	public short getControllerNumber() {
		return this.controllerNumber;
	}

	public short getControllerValue() {
		return this.controllerValue;
	}
}
