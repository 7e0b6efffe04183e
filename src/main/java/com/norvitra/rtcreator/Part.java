package com.norvitra.rtcreator;

import com.norvitra.rtcreator.events.TimeEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * One voice of a Score: TimeNotes and TimeEvents kept in two lists, in score ticks. A new part has
 * channel -1 and instrument -1, meaning "not set".
 */
public class Part implements Cloneable, Serializable {
	private int channel = -1;
	private int instrument = -1;
	private Vector notes = new Vector();
	private Vector events = new Vector();

	/** Orders TimeNotes or TimeEvents by time. */
	public static final Comparator TIME_ORDER = new Comparator() {
		public int compare(Object o1, Object o2) {
			return getTime(o1) - getTime(o2);
		}

		private int getTime(Object o) {
			return o instanceof TimeNote ? ((TimeNote)o).getTime() : ((TimeEvent)o).getTime();
		}
	};

	public int getChannel() {
		return this.channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getInstrument() {
		return this.instrument;
	}

	public void setInstrument(int instrument) {
		this.instrument = instrument;
	}

	public Vector getNotes() {
		return this.notes;
	}

	public TimeNote getNote(int index) {
		return (TimeNote)this.notes.elementAt(index);
	}

	public Vector getEvents() {
		return this.events;
	}

	public TimeEvent getEvent(int index) {
		return (TimeEvent)this.events.elementAt(index);
	}

	public void append(TimeNote note) {
		this.notes.addElement(note);
	}

	public void append(TimeEvent event) {
		this.events.addElement(event);
	}

	/**
	 * Takes over the other part's notes and events and keeps both lists in time order (equal times
	 * keep this part's entries first).
	 */
	public void mergeWith(Part part) {
		this.notes.addAll(part.getNotes());
		this.events.addAll(part.getEvents());
		Collections.sort(this.notes, TIME_ORDER);
		Collections.sort(this.events, TIME_ORDER);
	}

	/**
	 * Splits the part into parts that never sound two notes at once. Each note, in time order,
	 * goes to the first part that is silent when it starts. The first part keeps copies of the
	 * events; all keep this part's channel and instrument.
	 */
	public Collection getMonoParts() {
		Part first = (Part)clone();
		Vector sortedNotes = first.notes;
		first.notes = new Vector();
		Collections.sort(sortedNotes, TIME_ORDER);
		Vector monoParts = new Vector();
		monoParts.add(first);
		for (Iterator noteIterator = sortedNotes.iterator(); noteIterator.hasNext(); ) {
			TimeNote note = (TimeNote)noteIterator.next();
			Part target = null;
			for (Iterator partIterator = monoParts.iterator(); partIterator.hasNext() && target == null; ) {
				Part monoPart = (Part)partIterator.next();
				if (monoPart.notes.isEmpty())
					target = monoPart;
				else {
					TimeNote last = (TimeNote)monoPart.notes.lastElement();
					if (last.getTime() + last.getDuration() <= note.getTime())
						target = monoPart;
				}
			}
			if (target == null) {
				target = new Part();
				target.channel = this.channel;
				target.instrument = this.instrument;
				monoParts.add(target);
			}
			target.append(note);
		}
		return monoParts;
	}

	/**
	 * Replaces the instrument by its entry in the table (Integer to Integer), if it has one.
	 */
	public void substituteInstrument(Map substituteTable) {
		Object newInstrument = substituteTable.get(new Integer(this.instrument));
		if (newInstrument != null)
			this.instrument = ((Integer)newInstrument).intValue();
	}

	/**
	 * Appends copies of the other part's notes and events shifted by offset ticks; the other part
	 * is left unchanged, so it can be appended again.
	 */
	public void appendPart(Part part, int offset) {
		for (Iterator noteIterator = part.getNotes().iterator(); noteIterator.hasNext(); ) {
			TimeNote note = (TimeNote)((TimeNote)noteIterator.next()).clone();
			note.setTime(note.getTime() + offset);
			append(note);
		}
		for (Iterator eventIterator = part.getEvents().iterator(); eventIterator.hasNext(); ) {
			TimeEvent event = (TimeEvent)((TimeEvent)eventIterator.next()).clone();
			event.setTime(event.getTime() + offset);
			append(event);
		}
	}

	/**
	 * Notes and events are cloned one by one, so the copy shares nothing with this part.
	 */
	public Object clone() {
		Part part = null;
		try {
			part = (Part)super.clone();
		} catch (CloneNotSupportedException err) {
			System.err.println("Part can't be cloned");
		}
		part.notes = new Vector();
		part.events = new Vector();
		part.appendPart(this, 0);
		return part;
	}
}
