package com.norvitra.rtcreator;

/**
 * A note measured in tempo units. Note 0 is a rest and 1..12 are C..B; the scale is the octave;
 * the duration is a code 0..5 for a whole note down to 1/32; specials 1 marks a dotted note.
 */
public class TempoNote extends Note {
	public TempoNote() {
		this.volume = 100;
	}

	public TempoNote(int scale, int note, int duration, int specials, int volume) {
		this.scale = scale;
		this.note = note;
		this.duration = duration;
		this.specials = specials;
		this.volume = volume;
	}

	/**
	 * Notes with the same values are equal, so repeated passages can be found.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof TempoNote))
			return false;
		TempoNote other = (TempoNote)object;
		return note == other.note && scale == other.scale && duration == other.duration
				&& specials == other.specials && volume == other.volume;
	}

	public int hashCode() {
		return (((note * 31 + scale) * 31 + duration) * 31 + specials) * 31 + volume;
	}
}
