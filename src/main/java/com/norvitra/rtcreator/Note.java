package com.norvitra.rtcreator;

import java.io.Serializable;

/**
 * A note of a ringtone. The meaning of note and duration depends on the subclass: TempoNote keeps
 * a note code with a duration code, TimeNote a MIDI key with a duration in ticks.
 */
public abstract class Note implements Cloneable, Serializable {
	protected int note;
	protected int scale;
	protected int duration;
	protected int specials;
	protected int volume;

	public int getNote() {
		return this.note;
	}

	public void setNote(int note) {
		this.note = note;
	}

	public int getScale() {
		return this.scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getDuration() {
		return this.duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getSpecials() {
		return this.specials;
	}

	public int getVolume() {
		return this.volume;
	}

	/**
	 * Scales the volume by factor and adds shift, within 0..127.
	 */
	void changeVolume(double factor, int shift) {
		this.volume = Ringtone.getChangedVolume(this.volume, factor, shift);
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException err) {
			System.err.println("Note can't be cloned");
			return null;
		}
	}
}
