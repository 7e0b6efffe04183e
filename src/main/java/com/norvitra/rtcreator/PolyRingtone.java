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
	 * A copy with a cloned score, the same PCM score, and copies of the meta information and
	 * special parts.
	 */
	private PolyRingtone copy() {
		PolyRingtone result = new PolyRingtone();
		copyInfoTo(result);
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
		return getMillis(getEndTicks());
	}

	private int getEndTicks() {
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
		return endTicks;
	}

	private int getMillis(int ticks) {
		return (int)Math.round(RingtoneUtils.getMicrosecondsFromTicks(ticks, score.getTempo(), score.getPpqn()) / 1000.0);
	}

	private int getTicks(int millis) {
		return (int)Math.round(millis * 1000.0 * score.getPpqn() / score.getTempo());
	}

	/**
	 * Keeps the notes and samples starting from startMs to endMs, cut at endMs; a sample begun
	 * before startMs keeps its part from there. Events before startMs move to the start, so that
	 * the instruments and controllers stay set.
	 */
	public Ringtone limitTime(int startMs, int endMs) {
		int start = getTicks(startMs);
		int end = getTicks(endMs);
		PolyRingtone result = copy();
		for (Iterator partIterator = result.score.getParts().iterator(); partIterator.hasNext(); ) {
			Part part = (Part)partIterator.next();
			for (Iterator noteIterator = part.getNotes().iterator(); noteIterator.hasNext(); ) {
				TimeNote note = (TimeNote)noteIterator.next();
				if (note.getTime() < start || note.getTime() >= end)
					noteIterator.remove();
				else {
					note.setDuration(Math.min(note.getDuration(), end - note.getTime()));
					note.setTime(note.getTime() - start);
				}
			}
			for (Iterator eventIterator = part.getEvents().iterator(); eventIterator.hasNext(); ) {
				TimeEvent event = (TimeEvent)eventIterator.next();
				if (event.getTime() > end)
					eventIterator.remove();
				else
					event.setTime(Math.max(0, event.getTime() - start));
			}
		}
		PCMScore limited = new PCMScore();
		limited.setSampleData(new Vector(pcmScore.getSampleData()));
		for (Iterator headerIterator = pcmScore.getSampleHeaders().iterator(); headerIterator.hasNext(); ) {
			SampleHeader header = (SampleHeader)headerIterator.next();
			int offset = header.getOffset();
			int headerEnd = Math.min(end, offset + header.getGateTime());
			if (headerEnd <= start || offset >= end)
				continue;
			if (offset >= start)
				limited.addSampleHeader(new SampleHeader(offset - start, headerEnd - offset, header.getDataId()));
			else {
				Wave wave = ((Wave)limited.getSampleData().get(header.getDataId())).limitTime(getMillis(start - offset), getMillis(headerEnd - offset));
				limited.addSampleHeader(new SampleHeader(0, headerEnd - start, limited.addSampleData(wave)));
			}
		}
		result.setPcmScore(limited);
		result.limitSpecialParts(startMs, endMs);
		return result;
	}

	/**
	 * Scales note volumes by the fade at their middle, and sample amplitudes by the fade at
	 * each sample; samples played within the fade get faded copies of their data.
	 */
	protected Ringtone fade(int fadeMs, boolean in) {
		PolyRingtone result = copy();
		int duration = getDuration();
		for (Iterator partIterator = result.score.getParts().iterator(); partIterator.hasNext(); )
			for (Iterator noteIterator = ((Part)partIterator.next()).getNotes().iterator(); noteIterator.hasNext(); ) {
				TimeNote note = (TimeNote)noteIterator.next();
				note.changeVolume(getFadeGain(getMillis(note.getTime() + note.getDuration() / 2), duration, fadeMs, in), 0);
			}
		PCMScore faded = new PCMScore();
		faded.setSampleData(new Vector(pcmScore.getSampleData()));
		for (Iterator headerIterator = pcmScore.getSampleHeaders().iterator(); headerIterator.hasNext(); ) {
			SampleHeader header = (SampleHeader)headerIterator.next();
			int offset = getMillis(header.getOffset());
			int dataId = header.getDataId();
			if (getFadeGain(offset, duration, fadeMs, in) < 1 || getFadeGain(getMillis(header.getOffset() + header.getGateTime()), duration, fadeMs, in) < 1) {
				Wave wave = (Wave)((Wave)faded.getSampleData().get(dataId)).clone();
				for (int channelIndex = 0; channelIndex < wave.getChannelCount(); channelIndex++) {
					WaveChannel channel = wave.getChannel(channelIndex);
					for (int sampleIndex = 0; sampleIndex < channel.getLength(); sampleIndex++)
						channel.setSample(sampleIndex, (int)(channel.getSample(sampleIndex) * getFadeGain(offset + sampleIndex * 1000.0 / channel.getSamplingRate(), duration, fadeMs, in)));
				}
				dataId = faded.addSampleData(wave);
			}
			faded.addSampleHeader(new SampleHeader(header.getOffset(), header.getGateTime(), dataId));
		}
		result.setPcmScore(faded);
		return result;
	}

	/**
	 * Appends loopCount copies of every part and sample, one pass after the other.
	 */
	public void setLoopCount(int loopCount) {
		int length = getEndTicks();
		loopSpecialParts(loopCount, getMillis(length));
		score.setLoopCount(loopCount, length);
		PCMScore looped = new PCMScore();
		looped.setSampleData(pcmScore.getSampleData());
		for (int loopNumber = 0; loopNumber <= loopCount; loopNumber++)
			for (Iterator headerIterator = pcmScore.getSampleHeaders().iterator(); headerIterator.hasNext(); ) {
				SampleHeader header = (SampleHeader)headerIterator.next();
				looped.addSampleHeader(new SampleHeader(header.getOffset() + loopNumber * length, header.getGateTime(), header.getDataId()));
			}
		pcmScore = looped;
	}

	/**
	 * Changes note volumes and velocities, and the volume of copies of the sample data.
	 */
	protected void changeVolume(double factor, int shift) {
		for (Iterator partIterator = score.getParts().iterator(); partIterator.hasNext(); )
			for (Iterator noteIterator = ((Part)partIterator.next()).getNotes().iterator(); noteIterator.hasNext(); )
				((TimeNote)noteIterator.next()).changeVolume(factor, shift);
		PCMScore changed = new PCMScore();
		changed.setSampleHeaders(pcmScore.getSampleHeaders());
		for (Iterator dataIterator = pcmScore.getSampleData().iterator(); dataIterator.hasNext(); ) {
			Wave wave = (Wave)((Wave)dataIterator.next()).clone();
			wave.setVolume(getChangedVolume(wave.getVolume(), factor, shift));
			changed.addSampleData(wave);
		}
		pcmScore = changed;
	}

	/**
	 * The times the notes and the samples sound.
	 */
	protected Vector getNoteTimes() {
		Vector times = new Vector();
		for (Iterator partIterator = score.getParts().iterator(); partIterator.hasNext(); )
			for (Iterator noteIterator = ((Part)partIterator.next()).getNotes().iterator(); noteIterator.hasNext(); ) {
				TimeNote note = (TimeNote)noteIterator.next();
				times.add(new int[] {getMillis(note.getTime()), getMillis(note.getTime() + note.getDuration())});
			}
		for (Iterator headerIterator = pcmScore.getSampleHeaders().iterator(); headerIterator.hasNext(); ) {
			SampleHeader header = (SampleHeader)headerIterator.next();
			times.add(new int[] {getMillis(header.getOffset()), getMillis(header.getOffset() + header.getGateTime())});
		}
		return times;
	}

	/**
	 * The channels are the notes sounding at once (truncatePolyphonyLevel). With percussionsMono,
	 * a percussion (channel 9) note starting while another one of its part sounds is dropped first.
	 */
	public Ringtone truncateChannels(int channels, boolean percussionsMono) {
		PolyRingtone result = copy();
		Vector parts = result.score.getParts();
		for (int partIndex = 0; partIndex < parts.size(); partIndex++)
			if (percussionsMono && ((Part)parts.get(partIndex)).getChannel() == 9)
				parts.set(partIndex, ((Part)parts.get(partIndex)).getMonoParts().iterator().next());
		return result.truncatePolyphonyLevel(channels);
	}

	/**
	 * Parts of one instrument, and the percussion parts (channel 9), are merged into one track
	 * (Score.absorb). The first tracks are kept but the percussion one, which is limited apart:
	 * it keeps the notes of the percussionInstruments keys played most often.
	 */
	public Ringtone truncateTracks(int tracks, int percussionInstruments) {
		PolyRingtone result = copy();
		Vector parts = result.score.getParts();
		result.score.setParts(new Vector());
		for (Iterator partIterator = parts.iterator(); partIterator.hasNext(); )
			result.score.absorb((Part)partIterator.next());
		int[] counts = new int[128];
		int melodicTracks = 0;
		for (Iterator partIterator = result.score.getParts().iterator(); partIterator.hasNext(); ) {
			Part part = (Part)partIterator.next();
			if (part.getChannel() != 9 && ++melodicTracks > tracks)
				partIterator.remove();
			for (Iterator noteIterator = part.getNotes().iterator(); part.getChannel() == 9 && noteIterator.hasNext(); )
				counts[((TimeNote)noteIterator.next()).getNote()]++;
		}
		boolean[] kept = new boolean[128];
		for (int instrumentIndex = 0; instrumentIndex < percussionInstruments; instrumentIndex++) {
			int most = 0;
			for (int key = 1; key < counts.length; key++)
				if (counts[key] > counts[most])
					most = key;
			kept[most] = true;
			counts[most] = -1;
		}
		for (Iterator partIterator = result.score.getParts().iterator(); partIterator.hasNext(); ) {
			Part part = (Part)partIterator.next();
			for (Iterator noteIterator = part.getNotes().iterator(); part.getChannel() == 9 && noteIterator.hasNext(); )
				if (!kept[((TimeNote)noteIterator.next()).getNote()])
					noteIterator.remove();
		}
		return result;
	}
}
