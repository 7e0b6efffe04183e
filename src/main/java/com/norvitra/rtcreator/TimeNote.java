package com.norvitra.rtcreator;

/**
 * A note at an absolute time: note is the MIDI key, time and duration are in score ticks.
 */
public class TimeNote extends Note {
	private int time;
	private int velocity;

	public TimeNote(int time, int note, int duration, int velocity, int volume) {
		this.time = time;
		this.note = note;
		this.duration = duration;
		this.velocity = velocity;
		this.volume = volume;
	}

	public int getTime() {
		return this.time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getVelocity() {
		return this.velocity;
	}

	/**
	 * Changes the velocity the same way as the volume.
	 */
	void changeVolume(double factor, int shift) {
		super.changeVolume(factor, shift);
		this.velocity = Ringtone.getChangedVolume(this.velocity, factor, shift);
	}
}
