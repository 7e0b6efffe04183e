package com.norvitra.rtcreator;

import com.norvitra.rtcreator.events.TimeEvent;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * A many-voice ringtone: a Score of parts with TimeNotes and events, and a PCMScore of samples
 * placed on the same tick scale. Tempo is in microseconds per quarter note.
 */
public class PolyRingtone extends Ringtone {
	private Score score = new Score();
	private PCMScore pcmScore = new PCMScore();

	public Score getScore() {
		return this.score;
	}

	public void setScore(Score score) {
		this.score = score;
	}

	public PCMScore getPcmScore() {
		return this.pcmScore;
	}

	public void setPcmScore(PCMScore pcmScore) {
		this.pcmScore = pcmScore;
	}

	/**
	 * A copy with a cloned score and the same PCM score and meta information values.
	 */
	private PolyRingtone copy() {
		PolyRingtone result = new PolyRingtone();
		result.getMetaInfo().putAll(getMetaInfo().getMetaInfo());
		result.setScore((Score)score.clone());
		result.setPcmScore(pcmScore);
		return result;
	}

	/**
	 * Returns a copy whose sampled waves are resampled to the given rate.
	 */
	public PolyRingtone resample(int samplingRate) {
		PolyRingtone result = copy();
		PCMScore resampled = new PCMScore();
		for (Iterator dataIterator = pcmScore.getSampleData().iterator(); dataIterator.hasNext(); )
			resampled.addSampleData(((Wave)dataIterator.next()).resample(samplingRate));
		for (Iterator headerIterator = pcmScore.getSampleHeaders().iterator(); headerIterator.hasNext(); )
			resampled.addSampleHeader((SampleHeader)((SampleHeader)headerIterator.next()).clone());
		result.setPcmScore(resampled);
		return result;
	}

	/**
	 * Moves the ringtone to a new tempo and ppqn in place, rescaling all note, event and sample
	 * times so that they keep their real time.
	 */
	public void changeTempo(int tempo, int ppqn) {
		double factor = (double)score.getTempo() * ppqn / ((double)score.getPpqn() * tempo);
		for (Iterator partIterator = score.getParts().iterator(); partIterator.hasNext(); ) {
			Part part = (Part)partIterator.next();
			for (Iterator noteIterator = part.getNotes().iterator(); noteIterator.hasNext(); ) {
				TimeNote note = (TimeNote)noteIterator.next();
				note.setTime((int)Math.round(note.getTime() * factor));
				note.setDuration((int)Math.round(note.getDuration() * factor));
			}
			for (Iterator eventIterator = part.getEvents().iterator(); eventIterator.hasNext(); ) {
				TimeEvent event = (TimeEvent)eventIterator.next();
				event.setTime((int)Math.round(event.getTime() * factor));
			}
		}
		for (Iterator headerIterator = pcmScore.getSampleHeaders().iterator(); headerIterator.hasNext(); ) {
			SampleHeader header = (SampleHeader)headerIterator.next();
			header.setOffset((int)Math.round(header.getOffset() * factor));
			header.setGateTime((int)Math.round(header.getGateTime() * factor));
		}
		score.setTempo(tempo);
		score.setPpqn(ppqn);
	}

	/**
	 * Returns a copy in which at most maxNotes notes sound at once: going through all parts' notes
	 * in time order, a note that starts while maxNotes others still sound is dropped.
	 */
	public PolyRingtone truncatePolyphonyLevel(int maxNotes) {
		PolyRingtone result = copy();
		Vector allNotes = new Vector();
		for (Iterator partIterator = result.score.getParts().iterator(); partIterator.hasNext(); )
			allNotes.addAll(((Part)partIterator.next()).getNotes());
		Collections.sort(allNotes, Part.TIME_ORDER);
		Vector sounding = new Vector();
		Vector dropped = new Vector();
		for (Iterator noteIterator = allNotes.iterator(); noteIterator.hasNext(); ) {
			TimeNote note = (TimeNote)noteIterator.next();
			for (Iterator soundingIterator = sounding.iterator(); soundingIterator.hasNext(); ) {
				TimeNote soundingNote = (TimeNote)soundingIterator.next();
				if (soundingNote.getTime() + soundingNote.getDuration() <= note.getTime())
					soundingIterator.remove();
			}
			if (sounding.size() < maxNotes)
				sounding.add(note);
			else
				dropped.add(note);
		}
		for (Iterator partIterator = result.score.getParts().iterator(); partIterator.hasNext(); )
			((Part)partIterator.next()).getNotes().removeAll(dropped);
		return result;
	}

	/**
	 * Returns a copy that keeps only the first maxParts parts.
	 */
	public PolyRingtone truncateParts(int maxParts) {
		PolyRingtone result = copy();
		Vector parts = result.score.getParts();
		while (parts.size() > maxParts)
			parts.removeElementAt(parts.size() - 1);
		return result;
	}

	/**
	 * The end of the last note, event or sample, in milliseconds.
	 */
	public int getDuration() {
		int endTicks = 0;
		for (Iterator partIterator = score.getParts().iterator(); partIterator.hasNext(); ) {
			Part part = (Part)partIterator.next();
			for (Iterator noteIterator = part.getNotes().iterator(); noteIterator.hasNext(); ) {
				TimeNote note = (TimeNote)noteIterator.next();
				endTicks = Math.max(endTicks, note.getTime() + note.getDuration());
			}
			for (Iterator eventIterator = part.getEvents().iterator(); eventIterator.hasNext(); )
				endTicks = Math.max(endTicks, ((TimeEvent)eventIterator.next()).getTime());
		}
		for (Iterator headerIterator = pcmScore.getSampleHeaders().iterator(); headerIterator.hasNext(); ) {
			SampleHeader header = (SampleHeader)headerIterator.next();
			endTicks = Math.max(endTicks, header.getOffset() + header.getGateTime());
		}
		return (int)(RingtoneUtils.getMicrosecondsFromTicks(endTicks, score.getTempo(), score.getPpqn()) / 1000);
	}
}
