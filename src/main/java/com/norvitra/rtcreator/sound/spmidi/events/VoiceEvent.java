/*
 * Base of MIDI channel voice events: keeps the channel, set by subclasses through the constructor
 * and changeable later through setChannel.
 */
package com.norvitra.rtcreator.sound.spmidi.events;

import com.norvitra.rtcreator.events.GenericEvent;

/**
 * A MIDI channel voice event.
 */
public abstract class VoiceEvent extends GenericEvent {
	private short channel;

	protected VoiceEvent(short channel) {
		this.channel = channel;
	}

	public short getChannel() {
		return this.channel;
	}

	public void setChannel(short channel) {
		this.channel = channel;
	}
}
