package com.norvitra.rtcreator.sound.smaf.events;

/**
 * An event of a SMAF sequence. The duration is the time since the previous event, in steps of the
 * track's time base D.
 */
public abstract class SMAFEvent {

	int duration;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
}
