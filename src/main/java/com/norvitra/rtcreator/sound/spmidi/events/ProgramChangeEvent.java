/*
 * Stores the program a MIDI program change selects for its channel.
 */
package com.norvitra.rtcreator.sound.spmidi.events;

public class ProgramChangeEvent extends VoiceEvent {
	private short program;

	public ProgramChangeEvent(short channel, short program) {
		super(channel);
		this.program = program;
	}
}
