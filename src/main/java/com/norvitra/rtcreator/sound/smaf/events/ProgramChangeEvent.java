/*
 * Channel and program pair that the SMAF event factories read and write; Handyphone channels run
 * 0-3, Mobile channels 0-15.
 */
package com.norvitra.rtcreator.sound.smaf.events;

/**
 * Selects the instrument (0-127) of a channel.
 */
public class ProgramChangeEvent extends SMAFEvent {

	int channel;
	
	int program;

	public ProgramChangeEvent(int channel, int program) {
		this.channel = channel;
		this.program = program;
	}

	public int getChannel() {
		return channel;
	}

	public int getProgram() {
		return program;
	}
	
}
