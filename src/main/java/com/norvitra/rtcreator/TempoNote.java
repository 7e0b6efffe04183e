package com.norvitra.rtcreator;

/**
 * A note measured in tempo units. Note 0 is a rest and 1..12 are C..B; the scale is the octave;
 * the duration is a code 0..5 for a whole note down to 1/32; specials 1, 2 and 3 mark a dotted,
 * double dotted and 2/3 long note.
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

	/**
	 * The length in whole notes: 1 / 2^duration, lengthened or shortened by the specials. Codes
	 * past 12 take no time.
	 */
	public double getLength() {
		if (note > 12)
			return 0;
		double length = 1.0 / (1 << duration);
		switch (specials) {
			case 1: return length * 1.5;
			case 2: return length * 1.75;
			case 3: return length * 2 / 3;
		}
		return length;
	}
}
