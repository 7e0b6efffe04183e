package com.norvitra.rtcreator.sound.smaf.events;

/**
 * Plays a MIDI key on a channel for gateTime steps of time base G.
 */
public class NoteEvent extends SMAFEvent {

	int channel;
	
	int key;
	
	int velocity;
	
	int gateTime;

	public NoteEvent(int channel, int key, int velocity, int gateTime) {
		this.channel = channel;
		this.key = key;
		this.velocity = velocity;
		this.gateTime = gateTime;
	}

	public int getChannel() {
		return channel;
	}

	public int getKey() {
		return key;
	}

	public int getVelocity() {
		return velocity;
	}

	public int getGateTime() {
		return gateTime;
	}
	
}
