package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMScore;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.SampleHeader;
import com.norvitra.rtcreator.Score;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;
import com.norvitra.rtcreator.math.MathOperations;
import com.norvitra.rtcreator.sound.smaf.events.NOPEvent;
import com.norvitra.rtcreator.sound.smaf.events.NoteEvent;
import com.norvitra.rtcreator.sound.smaf.events.ProgramChangeEvent;
import com.norvitra.rtcreator.sound.smaf.events.SMAFEvent;
import com.norvitra.rtcreator.sound.smaf.events.WaveEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * SMAF file: "MMMD", a 4-byte size, the contents info, the score tracks ("MTR"), the PCM audio
 * track ("ATR"), then a 2-byte CRC; the size counts everything after it, CRC included.
 * 
 * MA1 and MA2 write the notes into Handyphone Standard score tracks of four channels, MA1 one
 * track and MA2 up to four. MA2 writes the PCM into the PCM audio track; MA1, for chips without
 * PCM, leaves it out. MA3 writes notes and stream PCM into one Mobile Standard score track.
 */
public class SMAFFile {

	/** Time base of the written score tracks in milliseconds, the PCM audio track's too. */
	static final byte TIME_BASE = 4;
	
	/** Handyphone Standard tracks are numbered 1-4, the Mobile Standard track 5. */
	static final byte MOBILE_TRACK_NUMBER = 5;
	
	/** A ringtone read from a file has 1 ms ticks: 500 to a quarter note of 500000 us. */
	static final int PPQN = 500;
	
	static final int TEMPO = 500000;
	
	/** Wave numbers of stream waves are 7-bit keys. */
	static final int MAX_STREAM_WAVES = 127;
	
	SMAFContentsInfo contentsInfo = new SMAFContentsInfo();
	
	Vector scoreTracks = new Vector();
	
	/** null when there is no PCM audio track */
	SMAFPCMTrack pcmTrack;
	
	public SMAFFile() {
	}

	public SMAFFile(byte[] bytes) throws RingtoneParseException {
		parse(bytes);
	}

	public void parse(byte[] bytes) throws RingtoneParseException {
		
		if (SMAFConstants.isChunkAt(bytes, "MMMD".getBytes(), 0) == false)
			throw new RingtoneParseException("Not a SMAF file");
		
		byte[] body = SMAFConstants.getChunkBody(bytes, 0);
		
		try {
			
			// The body ends with the CRC.
			for (int offset = 0; offset < body.length - 2; ) {
				
				if (NumericUtils.arraysMatch(body, contentsInfo.getChunkId(), offset)) {
					offset += contentsInfo.parse(body, offset);
				} else if (NumericUtils.arraysMatch(body, "MTR".getBytes(), offset)) {
					SMAFScoreTrack scoreTrack = new SMAFScoreTrack();
					offset += scoreTrack.parse(body, offset);
					scoreTracks.add(scoreTrack);
				} else if (NumericUtils.arraysMatch(body, SMAFPCMTrack.getChunkIdBase(), offset)) {
					pcmTrack = new SMAFPCMTrack();
					offset += pcmTrack.parse(body, offset);
				} else {
					// Other chunks, such as optional data, are skipped.
					offset += SMAFConstants.getChunkBody(body, offset).length + 8;
				}
			}
			
		} catch (IndexOutOfBoundsException ioobe) {
			throw new RingtoneParseException("Truncated SMAF chunk", ioobe);
		}
	}

	/**
	 * The file's bytes, or an empty array when it has neither a score track nor a PCM track.
	 */
	public byte[] convert() throws RingtoneConvertException {
		
		if (scoreTracks.isEmpty() && pcmTrack == null)
			return new byte[0];
		
		ByteArrayOutputStream chunks = new ByteArrayOutputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			chunks.write(contentsInfo.convert());
			
			for (Iterator iter = scoreTracks.iterator(); iter.hasNext(); )
				chunks.write(((SMAFScoreTrack) iter.next()).convert());
			
			if (pcmTrack != null)
				chunks.write(pcmTrack.convert());
			
			dos.write("MMMD".getBytes());
			dos.writeInt(chunks.size() + 2);
			chunks.writeTo(dos);
			dos.writeShort(getCRC(baos.toByteArray()));
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing SMAF file");
		}
		
		return baos.toByteArray();
	}

	/**
	 * CRC-16 of the CCITT polynomial, starting from 0xFFFF, complemented.
	 */
	static int getCRC(byte[] data) {
		int crc = 0xFFFF;
		for (int i = 0; i < data.length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
		}
		return ~crc & 0xFFFF;
	}

	/**
	 * Fills the file in the version the options name (" MA1", " MA2", else MA3). Each part with
	 * notes takes the next channel; parts beyond the version's channels are left out.
	 */
	public void convertFromRingtone(PolyRingtone ringtone, Options options) {
		
		int version = options.checked(" MA1") ? 1 : options.checked(" MA2") ? 2 : 3;
		
		contentsInfo.setContentsType(SMAFConstants.CONTENTS_TYPES[version - 1]);
		contentsInfo.setTitle(ringtone.getSongName());
		
		Score score = ringtone.getScore();
		PCMScore pcmScore = ringtone.getPcmScore();
		
		boolean hasPcm = version > 1 && pcmScore.getSampleData().size() > 0 && pcmScore.getSampleHeaders().size() > 0;
		
		Vector parts = new Vector();
		
		for (Iterator iter = score.getParts().iterator(); iter.hasNext(); ) {
			Part part = (Part) iter.next();
			if (part.getNotes().size() > 0)
				parts.add(part);
		}
		
		double stepsPerTick = (double) score.getTempo() / (score.getPpqn() * 1000.0 * TIME_BASE);
		
		if (version < 3) {
			
			int channels = Math.min(parts.size(), version == 1 ? 4 : 16);
			
			for (int i = 0; i < channels; i += 4) {
				SMAFScoreTrack scoreTrack = new SMAFScoreTrack((byte) (i / 4 + 1), SMAFConstants.HANDYPHONE_STANDARD, TIME_BASE);
				addEvents(scoreTrack, parts.subList(i, Math.min(i + 4, channels)), null, 0, stepsPerTick);
				scoreTracks.add(scoreTrack);
			}
			
			if (hasPcm) {
				pcmTrack = new SMAFPCMTrack();
				pcmTrack.importSamples(pcmScore, score.getPpqn(), score.getTempo(), options);
			}
			
		} else if (parts.size() > 0 || hasPcm) {
			
			// Stream waves take the channel after the parts, so with PCM 15 parts are kept.
			int channels = Math.min(parts.size(), hasPcm ? 15 : 16);
			
			SMAFScoreTrack scoreTrack = new SMAFScoreTrack(MOBILE_TRACK_NUMBER, SMAFConstants.MOBILE_STANDARD_NO_COMPRESS, TIME_BASE);
			addEvents(scoreTrack, parts.subList(0, channels), hasPcm ? pcmScore : null, channels, stepsPerTick);
			
			if (hasPcm)
				scoreTrack.streamPcmData.importSamples(pcmScore, options);
			
			scoreTracks.add(scoreTrack);
		}
	}

	/**
	 * Fills the track's sequence with part i's program change and notes on channel i, and the PCM
	 * score's samples as waves on waveChannel, numbered data id + 1. Times are rounded to steps
	 * from the start, so rounding errors do not add up. A last NOP lets the last sound play out.
	 */
	void addEvents(SMAFScoreTrack scoreTrack, List parts, PCMScore pcmScore, int waveChannel, double stepsPerTick) {
		
		// Until they are sorted, the events hold their time from the start as duration.
		Vector events = new Vector();
		int end = 0;
		
		for (int i = 0; i < parts.size(); i++) {
			
			Part part = (Part) parts.get(i);
			
			if (part.getInstrument() >= 0)
				events.add(new ProgramChangeEvent(i, part.getInstrument() & 0x7F));
			
			for (Iterator iter = part.getNotes().iterator(); iter.hasNext(); ) {
				TimeNote note = (TimeNote) iter.next();
				int gateTime = Math.max(1, (int) Math.round(note.getDuration() * stepsPerTick));
				SMAFEvent event = new NoteEvent(i, note.getNote(), Math.min(127, note.getVelocity()), gateTime);
				event.setDuration((int) Math.round(note.getTime() * stepsPerTick));
				events.add(event);
				end = Math.max(end, event.getDuration() + gateTime);
			}
		}
		
		if (pcmScore != null) {
			for (Iterator iter = pcmScore.getSampleHeaders().iterator(); iter.hasNext(); ) {
				SampleHeader header = (SampleHeader) iter.next();
				if (header.getDataId() >= MAX_STREAM_WAVES)
					continue;
				int gateTime = (int) Math.round(header.getGateTime() * stepsPerTick);
				SMAFEvent event = new WaveEvent(waveChannel, header.getDataId() + 1, gateTime);
				event.setDuration((int) Math.round(header.getOffset() * stepsPerTick));
				events.add(event);
				end = Math.max(end, event.getDuration() + gateTime);
			}
		}
		
		// The sort is stable, so events at the same time keep the order they were added in.
		Collections.sort(events, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((SMAFEvent) o1).getDuration() - ((SMAFEvent) o2).getDuration();
			}
		});
		
		int time = 0;
		
		for (Iterator iter = events.iterator(); iter.hasNext(); ) {
			SMAFEvent event = (SMAFEvent) iter.next();
			int eventTime = event.getDuration();
			event.setDuration(eventTime - time);
			time = eventTime;
			scoreTrack.sequenceData.addEvent(event);
		}
		
		NOPEvent nopEvent = new NOPEvent();
		nopEvent.setDuration(end - time);
		scoreTrack.sequenceData.addEvent(nopEvent);
	}

	/**
	 * Makes every track a phrase: a sub-sequence whose seek and phrase info marks where its
	 * sequence data stops.
	 */
	public void toPhrase() {
		
		for (Iterator iter = scoreTracks.iterator(); iter.hasNext(); ) {
			SMAFScoreTrack scoreTrack = (SMAFScoreTrack) iter.next();
			scoreTrack.sequenceType = SMAFConstants.SUB_SEQUENCE;
			scoreTrack.seekPhraseInfo.setStop(scoreTrack.sequenceData.convert().length - 8);
		}
		
		if (pcmTrack != null) {
			pcmTrack.setSequenceType(SMAFConstants.SUB_SEQUENCE);
			pcmTrack.seekPhraseInfo.setStop(pcmTrack.sequenceData.convert().length - 8);
		}
	}

	/**
	 * The notes and waves of all tracks, in a ringtone of 1 ms ticks. Each Handyphone Standard
	 * track's four channels follow those of the tracks before it.
	 */
	public PolyRingtone convertToRingtone() {
		
		PolyRingtone ringtone = new PolyRingtone();
		
		String title = contentsInfo.getTitle();
		
		if (title != null)
			ringtone.setSongName(title);
		
		ringtone.getScore().setPpqn(PPQN);
		ringtone.getScore().setTempo(TEMPO);
		
		for (int i = 0; i < scoreTracks.size(); i++) {
			SMAFScoreTrack scoreTrack = (SMAFScoreTrack) scoreTracks.get(i);
			exportTrack(ringtone, scoreTrack, scoreTrack.formatType == SMAFConstants.HANDYPHONE_STANDARD ? 4 * i : 0);
		}
		
		if (pcmTrack != null)
			pcmTrack.exportSamples(ringtone.getPcmScore(), PPQN, TEMPO);
		
		return ringtone;
	}

	/**
	 * Adds a part for each channel the track uses and a sample for each stream wave it plays.
	 */
	void exportTrack(PolyRingtone ringtone, SMAFScoreTrack scoreTrack, int channelBase) {
		
		int tickD = SMAFConstants.timeBaseToMSec(scoreTrack.timeBaseD);
		int tickG = SMAFConstants.timeBaseToMSec(scoreTrack.timeBaseG);
		
		Part[] parts = new Part[16];
		
		// wave number to data id
		Hashtable dataIds = new Hashtable();
		
		int time = 0;
		
		for (Iterator iter = scoreTrack.sequenceData.getEvents().iterator(); iter.hasNext(); ) {
			
			SMAFEvent event = (SMAFEvent) iter.next();
			
			time += event.getDuration() * tickD;
			
			if (event instanceof NoteEvent) {
				
				NoteEvent note = (NoteEvent) event;
				getPart(parts, note.getChannel(), channelBase).append(
						new TimeNote(time, note.getKey(), note.getGateTime() * tickG, note.getVelocity(), note.getVelocity()));
				
			} else if (event instanceof ProgramChangeEvent) {
				
				ProgramChangeEvent programChange = (ProgramChangeEvent) event;
				getPart(parts, programChange.getChannel(), channelBase).setInstrument(programChange.getProgram());
				
			} else if (event instanceof WaveEvent) {
				
				WaveEvent wave = (WaveEvent) event;
				Integer dataId = (Integer) dataIds.get(new Integer(wave.getWaveNumber()));
				
				if (dataId == null) {
					
					Wave data = getStreamWave(scoreTrack, wave.getWaveNumber());
					
					if (data == null)
						continue;
					
					dataId = new Integer(ringtone.getPcmScore().addSampleData(data));
					dataIds.put(new Integer(wave.getWaveNumber()), dataId);
				}
				
				ringtone.getPcmScore().addSampleHeader(new SampleHeader(time, wave.getGateTime() * tickG, dataId.intValue()));
			}
		}
		
		for (int i = 0; i < parts.length; i++)
			if (parts[i] != null)
				ringtone.getScore().append(parts[i]);
	}

	Part getPart(Part[] parts, int channel, int channelBase) {
		
		if (parts[channel] == null) {
			parts[channel] = new Part();
			parts[channel].setChannel(channelBase + channel);
		}
		
		return parts[channel];
	}

	/**
	 * The decoded stream wave of this number, or null when the track has no ADPCM wave of it.
	 */
	Wave getStreamWave(SMAFScoreTrack scoreTrack, int waveNumber) {
		
		for (Iterator iter = scoreTrack.streamPcmData.waveDataChunks.iterator(); iter.hasNext(); ) {
			
			SMAFStreamWaveData waveData = (SMAFStreamWaveData) iter.next();
			
			if (waveData.getWaveNumber() == waveNumber && waveData.getWaveFormat() == 1) {
				// Same step count (32) as the encoder in SMAFStreamPcmData.importSamples.
				int[] samples = MathOperations.getPCMFromADPCM(waveData.getData(), 32);
				return new Wave(new WaveChannel(waveData.getWaveFrequency(), 16, samples));
			}
		}
		
		return null;
	}
	
}
