/*
 * Base for parts that keep an ordered vector of SpecialTimeNote. Start and end times are read from
 * the first and last elements, so they give the part's span only when notes are kept in time
 * order. shiftTime and limitTime change notes in place, and clone copies the vector and clones
 * every note.
 */
package com.norvitra.rtcreator;

import java.util.Iterator;
import java.util.Vector;

public abstract class SpecialPart implements Cloneable {
	private Vector notes = new Vector();

	public void setNotes(Vector notes) {
		this.notes = notes;
	}

	public Vector getNotes() {
		return this.notes;
	}

	public void append(SpecialTimeNote timeNote) {
		this.notes.addElement(timeNote);
	}

	public SpecialTimeNote getNote(int index) {
		return (SpecialTimeNote)this.notes.elementAt(index);
	}

	public boolean isEmpty() {
		return this.getNotes().size() == 0;
	}

	public Object clone() {
		SpecialPart specialPart = null;
		try {
			specialPart = (SpecialPart)super.clone();
		} catch (CloneNotSupportedException err) {
			System.err.println("SpecialPart can't be cloned");
		}
		specialPart.notes = (Vector)this.notes.clone();
		for (int counter = 0; counter < specialPart.notes.size(); counter++) {
			specialPart.notes.setElementAt(((SpecialTimeNote)specialPart.notes.elementAt(counter)).clone(), counter);
		}
		return specialPart;
	}

	/**
	 * An empty part reports 0 for both start and end.
	 */
	public int getStartTime(){
		if(this.isEmpty())
			return 0;
		return ((SpecialTimeNote)this.notes.get(0)).getTime();
	}

	public int getEndTime(){
		if(this.isEmpty())
			return 0;
		SpecialTimeNote lastNote = (SpecialTimeNote)this.notes.lastElement();
		// Time 100 with duration 20 gives 120. A longer note earlier in the vector is not taken
		// into account.
		return lastNote.getTime() + lastNote.getDuration();
	}

	public void shiftTime(int time) {
		for (Iterator notesIterator = notes.iterator(); notesIterator.hasNext(); ) {
			SpecialTimeNote timeNote = (SpecialTimeNote)notesIterator.next();
			timeNote.setTime(timeNote.getTime() + time);
		}
	}

	/**
	 * Keeps only notes that lie fully inside [start, end] and rebases them so that start becomes
	 * 0. With start 10 and end 50, a note at 20 lasting 10 moves to 10, and a note at 45 lasting
	 * 10 is removed. Removal goes through the iterator so that the loop can go on.
	 */
	public void limitTime(int start, int end) {
		for (Iterator notesIterator = notes.iterator(); notesIterator.hasNext(); ) {
			SpecialTimeNote timeNote = (SpecialTimeNote)notesIterator.next();
			int noteTime = timeNote.getTime();
			int noteDuration = timeNote.getDuration();
			if (noteTime >= start && noteTime + noteDuration <= end)
				timeNote.setTime(noteTime - start);
			else notesIterator.remove();
		}
	}

	/**
	 * Elements are cast to Note here. The volume is taken before the time check, so with notes at
	 * 0 (volume 50) and 100 (volume 80), tick 50 returns 80. With no notes it returns 0.
	 */
	public int getPartVolume(int tick) {
		int currentVolume = 0;
		for (Iterator it = getNotes().iterator(); it.hasNext(); ) {
			Note note = (Note)it.next();
			currentVolume = note.getVolume();
			if (note instanceof TimeNote) {
				TimeNote timeNote = (TimeNote)note;
				if (timeNote.getTime() > tick) break; // past the requested tick
			}
		}
		return currentVolume;
	}

}
