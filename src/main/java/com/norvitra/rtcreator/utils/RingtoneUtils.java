package com.norvitra.rtcreator.utils;

import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.SampleHeader;
import com.norvitra.rtcreator.Score;
import com.norvitra.rtcreator.TempoNote;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Conversions between the ringtone kinds, and tick / time arithmetic. Tempo is in microseconds
 * per quarter note, ppqn in ticks per quarter note.
 */
public class RingtoneUtils {
	/**
	 * Ticks per quarter note of scores built from tempo notes: each TempoNote lasts a whole number
	 * of ticks but a double dotted 1/32 (10.5), which is rounded.
	 */
	private static final int PPQN = 48;
	/** The RTTTL default tempo, used when a MonoRingtone has none. */
	private static final int DEFAULT_BPM = 63;

	public static int getTicksFromMicroseconds(int microseconds, int tempo, int ppqn) {
		return (int)((long)microseconds * ppqn / tempo);
	}

	public static long getMicrosecondsFromTicks(int ticks, int tempo, int ppqn) {
		return (long)ticks * tempo / ppqn;
	}

	/**
	 * Length of a TempoNote in ticks of PPQN.
	 */
	private static double getTicks(TempoNote note) {
		return note.getLength() * 4 * PPQN;
	}

	/**
	 * The ringtone itself when it is a PolyRingtone, else made from its notes or its wave.
	 */
	public static PolyRingtone getPolyRingtone(Ringtone ringtone) {
		if (ringtone instanceof PolyRingtone)
			return (PolyRingtone)ringtone;
		if (ringtone instanceof MonoRingtone)
			return getPolyRingtone((MonoRingtone)ringtone);
		return getPolyRingtone((PCMRingtone)ringtone);
	}

	/**
	 * Plays the TempoNotes one after the other in a single part on channel 0: notes 1..12 become
	 * MIDI keys (scale 4, note 10 is key 69, the A at 440 Hz) and rests move time on.
	 */
	public static PolyRingtone getPolyRingtone(MonoRingtone monoRingtone) {
		PolyRingtone result = new PolyRingtone();
		result.getMetaInfo().putAll(monoRingtone.getMetaInfo().getMetaInfo());
		int bpm = monoRingtone.getBpm() == -1 ? DEFAULT_BPM : Math.abs(monoRingtone.getBpm());
		Score score = result.getScore();
		score.setPpqn(PPQN);
		score.setTempo(60000000 / bpm);
		Part part = new Part();
		part.setChannel(0);
		part.setInstrument(0);
		int time = 0;
		for (Iterator noteIterator = monoRingtone.getNotes().iterator(); noteIterator.hasNext(); ) {
			TempoNote note = (TempoNote)noteIterator.next();
			if (note.getNote() > 12)
				continue;
			int ticks = (int)Math.round(getTicks(note));
			if (note.getNote() > 0)
				part.append(new TimeNote(time, 12 * (note.getScale() + 1) + note.getNote() - 1, ticks, note.getVolume(), note.getVolume()));
			time += ticks;
		}
		score.append(part);
		return result;
	}

	/**
	 * Puts the wave into the PCM score as one sample at time 0, in a score of 48 ppqn at 120 bpm.
	 */
	public static PolyRingtone getPolyRingtone(PCMRingtone pcmRingtone) {
		PolyRingtone result = new PolyRingtone();
		result.getMetaInfo().putAll(pcmRingtone.getMetaInfo().getMetaInfo());
		Score score = result.getScore();
		score.setPpqn(PPQN);
		score.setTempo(500000);
		Wave wave = pcmRingtone.getWave();
		// the gate time is rounded up, so the whole wave plays
		int gateTime = (int)Math.ceil((double)wave.getLength() * PPQN * 1000000 / wave.getSamplingRate() / score.getTempo());
		int dataId = result.getPcmScore().addSampleData(wave);
		result.getPcmScore().addSampleHeader(new SampleHeader(0, gateTime, dataId));
		return result;
	}

	/**
	 * Turns the voice-th part (1-based) into TempoNotes, keeping the vibration part: each note, in
	 * time order, becomes the nearest duration code, cut at the start of the next note while it
	 * still sounds, and the gap between the time written and its start becomes rests.
	 */
	public static MonoRingtone getMonoRingtone(PolyRingtone polyRingtone, int voice) {
		MonoRingtone result = new MonoRingtone();
		result.getMetaInfo().putAll(polyRingtone.getMetaInfo().getMetaInfo());
		result.getVibraPart().setNotes(polyRingtone.getVibraPart().getNotes());
		Score score = polyRingtone.getScore();
		if (score.getTempo() > 0)
			result.setBpm(60000000 / score.getTempo());
		if (voice > score.getPartsCount())
			return result;
		Vector notes = (Vector)score.getPart(voice - 1).getNotes().clone();
		Collections.sort(notes, Part.TIME_ORDER);
		double quarterTicks = score.getPpqn();
		double written = 0;
		for (int i = 0; i < notes.size(); i++) {
			TimeNote note = (TimeNote)notes.get(i);
			int duration = note.getDuration();
			if (i + 1 < notes.size())
				duration = Math.min(duration, ((TimeNote)notes.get(i + 1)).getTime() - note.getTime());
			written += addTempoNotes(result, 0, 0, note.getTime() * PPQN / quarterTicks - written, 0);
			written += addTempoNotes(result, note.getNote() / 12 - 1, note.getNote() % 12 + 1, duration * PPQN / quarterTicks, note.getVolume());
			if (result.getScale() == -1)
				result.setScale(note.getNote() / 12 - 1);
		}
		return result;
	}

	/**
	 * Adds TempoNotes for a length given in ticks of PPQN: whole notes while the rest is longer
	 * than a dotted whole, then the nearest code, plain or dotted. Lengths shorter than half a
	 * 1/32 add nothing.
	 * @return the ticks of PPQN the added notes last
	 */
	private static double addTempoNotes(MonoRingtone ringtone, int scale, int note, double ticks, int volume) {
		double added = 0;
		while (ticks > 6 * PPQN) {
			ringtone.getNotes().add(new TempoNote(scale, note, 0, 0, volume));
			ticks -= 4 * PPQN;
			added += 4 * PPQN;
		}
		if (ticks < PPQN / 16.0)
			return added;
		TempoNote best = null;
		for (int duration = 0; duration < 6; duration++)
			for (int specials = 0; specials < 2; specials++) {
				TempoNote candidate = new TempoNote(scale, note, duration, specials, volume);
				if (best == null || Math.abs(getTicks(candidate) - ticks) < Math.abs(getTicks(best) - ticks))
					best = candidate;
			}
		ringtone.getNotes().add(best);
		return added + getTicks(best);
	}

	/**
	 * Mixes the PCM score's samples, each at its header's offset and cut to its gate time, into
	 * one 16-bit wave at the rate and channel count of the first sample.
	 */
	public static PCMRingtone getPCMRingtone(PolyRingtone polyRingtone) {
		Score score = polyRingtone.getScore();
		List data = polyRingtone.getPcmScore().getSampleData();
		int samplingRate = ((Wave)data.get(0)).getSamplingRate();
		int channelCount = ((Wave)data.get(0)).getChannelCount();
		int[][] mix = new int[channelCount][0];
		for (Iterator headerIterator = polyRingtone.getPcmScore().getSampleHeaders().iterator(); headerIterator.hasNext(); ) {
			SampleHeader header = (SampleHeader)headerIterator.next();
			Wave wave = ((Wave)data.get(header.getDataId())).changeBitsPerSample(16).resample(samplingRate).changeChannels(channelCount);
			int start = (int)(getMicrosecondsFromTicks(header.getOffset(), score.getTempo(), score.getPpqn()) * samplingRate / 1000000);
			int length = (int)Math.min(wave.getLength(), getMicrosecondsFromTicks(header.getGateTime(), score.getTempo(), score.getPpqn()) * samplingRate / 1000000);
			for (int channelIndex = 0; channelIndex < channelCount; channelIndex++) {
				if (mix[channelIndex].length < start + length) {
					int[] longer = new int[start + length];
					System.arraycopy(mix[channelIndex], 0, longer, 0, mix[channelIndex].length);
					mix[channelIndex] = longer;
				}
				int[] samples = wave.getChannel(channelIndex).getSamples();
				for (int sampleIndex = 0; sampleIndex < length && sampleIndex < samples.length; sampleIndex++)
					mix[channelIndex][start + sampleIndex] = Math.max(-32768, Math.min(32767, mix[channelIndex][start + sampleIndex] + samples[sampleIndex]));
			}
		}
		WaveChannel[] channels = new WaveChannel[channelCount];
		for (int channelIndex = 0; channelIndex < channelCount; channelIndex++)
			channels[channelIndex] = new WaveChannel(samplingRate, 16, mix[channelIndex]);
		PCMRingtone result = new PCMRingtone();
		result.getMetaInfo().putAll(polyRingtone.getMetaInfo().getMetaInfo());
		result.setWave(new Wave(channels));
		return result;
	}
}
