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
}
