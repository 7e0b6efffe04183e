package com.norvitra.rtcreator;

import java.util.Iterator;
import java.util.Vector;

/**
 * A one-voice ringtone of TempoNotes. Bpm and scale (the default octave) are -1 when not set.
 */
public class MonoRingtone extends Ringtone {
	private Vector notes = new Vector();
	private int bpm = -1;
	private int scale = -1;

	public Vector getNotes() {
		return this.notes;
	}

	public int getBpm() {
		return this.bpm;
	}

	public void setBpm(int bpm) {
		this.bpm = bpm;
	}

	public int getScale() {
		return this.scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Keeps the rests and the notes whose scale lies in 4..7, the scales RTTTL can write.
	 */
	public Vector getNotesBelongsToScales(Vector notes) {
		Vector result = new Vector();
		for (Iterator noteIterator = notes.iterator(); noteIterator.hasNext(); ) {
			Note note = (Note)noteIterator.next();
			if (note.getNote() == 0 || (note.getScale() >= 4 && note.getScale() <= 7))
				result.add(note);
		}
		return result;
	}

	/**
	 * Length of a note in milliseconds: a whole note lasts four beats (63 bpm when unset, the
	 * RTTTL default).
	 */
	private double getNoteMillis(Note note) {
		return ((TempoNote)note).getLength() * 240000.0 / (bpm == -1 ? 63 : Math.abs(bpm));
	}

	public int getDuration() {
		double duration = 0;
		for (Iterator noteIterator = notes.iterator(); noteIterator.hasNext(); )
			duration += getNoteMillis((Note)noteIterator.next());
		return (int)Math.round(duration);
	}

	/**
	 * A copy of this ringtone holding copies of the given notes.
	 */
	private MonoRingtone copy(Vector notes) {
		MonoRingtone result = new MonoRingtone();
		copyInfoTo(result);
		result.bpm = bpm;
		result.scale = scale;
		for (Iterator noteIterator = notes.iterator(); noteIterator.hasNext(); )
			result.notes.add(((Note)noteIterator.next()).clone());
		return result;
	}

	/**
	 * Keeps the notes lying wholly within startMs..endMs; the first of them starts the copy.
	 */
	public Ringtone limitTime(int startMs, int endMs) {
		Vector kept = new Vector();
		int first = startMs;
		double time = 0;
		for (Iterator noteIterator = notes.iterator(); noteIterator.hasNext(); ) {
			Note note = (Note)noteIterator.next();
			double end = time + getNoteMillis(note);
			if (Math.round(time) >= startMs && Math.round(end) <= endMs) {
				if (kept.isEmpty())
					first = (int)Math.round(time);
				kept.add(note);
			}
			time = end;
		}
		MonoRingtone result = copy(kept);
		result.limitSpecialParts(first, endMs);
		return result;
	}

	/**
	 * Scales the volume of each note by the fade at its middle (at its start, a fade-in would
	 * silence the first note).
	 */
	protected Ringtone fade(int fadeMs, boolean in) {
		MonoRingtone result = copy(notes);
		int duration = getDuration();
		double time = 0;
		for (Iterator noteIterator = result.notes.iterator(); noteIterator.hasNext(); ) {
			Note note = (Note)noteIterator.next();
			note.changeVolume(getFadeGain(time + getNoteMillis(note) / 2, duration, fadeMs, in), 0);
			time += getNoteMillis(note);
		}
		return result;
	}

	/**
	 * Appends loopCount copies of the notes.
	 */
	public void setLoopCount(int loopCount) {
		int duration = getDuration();
		Vector pass = (Vector)notes.clone();
		for (int loopNumber = 0; loopNumber < loopCount; loopNumber++)
			for (Iterator noteIterator = pass.iterator(); noteIterator.hasNext(); )
				notes.add(((Note)noteIterator.next()).clone());
		loopSpecialParts(loopCount, duration);
	}

	protected void changeVolume(double factor, int shift) {
		for (Iterator noteIterator = notes.iterator(); noteIterator.hasNext(); )
			((Note)noteIterator.next()).changeVolume(factor, shift);
	}

	protected Vector getNoteTimes() {
		Vector times = new Vector();
		double time = 0;
		for (Iterator noteIterator = notes.iterator(); noteIterator.hasNext(); ) {
			Note note = (Note)noteIterator.next();
			double end = time + getNoteMillis(note);
			if (note.getNote() != 0 && end > time)
				times.add(new int[] {(int)Math.round(time), (int)Math.round(end)});
			time = end;
		}
		return times;
	}
}
