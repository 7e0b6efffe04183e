package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.SampleHeader;
import com.norvitra.rtcreator.Score;
import com.norvitra.rtcreator.TempoNote;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import junit.framework.TestCase;

public class SMAFFileTest extends TestCase {

	/**
	 * Six notes over five octaves with a rest, at 120 bpm.
	 */
	private MonoRingtone createTune() {
		MonoRingtone tune = new MonoRingtone();
		tune.setSongName("Test, tune\\");
		tune.setBpm(120);
		int[][] notes = { { 4, 1, 2 }, { 4, 5, 2 }, { 0, 0, 3 }, { 5, 8, 1 }, { 7, 10, 3 }, { 2, 4, 2 } };
		for (int i = 0; i < notes.length; i++)
			tune.getNotes().add(new TempoNote(notes[i][0], notes[i][1], notes[i][2], 0, 100));
		return tune;
	}

	/**
	 * One second of a 440 Hz tone at 22050 Hz, read back from WAVE bytes.
	 */
	private Ringtone createWave() {
		int[] samples = new int[22050];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (int) (10000 * Math.sin(2 * Math.PI * 440 * i / 22050));
		PCMRingtone wave = new PCMRingtone();
		wave.setWave(new Wave(new WaveChannel(22050, 16, samples)));
		return Ringtone.openRingtone(wave.getRingtoneBytes("WAVE"));
	}

	private static int countZeroCrossings(int[] samples) {
		int count = 0;
		for (int i = 1; i < samples.length; i++)
			if ((samples[i - 1] < 0) != (samples[i] < 0))
				count++;
		return count;
	}

	public void testNoteRingtone() {
		MonoRingtone tune = createTune();
		Score expected = RingtoneUtils.getPolyRingtone(tune).getScore();
		double msPerTick = expected.getTempo() / 1000.0 / expected.getPpqn();
		String[] versions = { "MA1", "MA2", "MA3" };
		byte[][] files = new byte[3][];
		for (int i = 0; i < versions.length; i++) {
			files[i] = tune.getRingtoneBytes("SMAF " + versions[i]);
			PolyRingtone read = (PolyRingtone) Ringtone.openRingtone(files[i]);
			assertEquals("Test, tune\\", read.getSongName());
			assertEquals(1, read.getScore().getPartsCount());
			Vector notes = read.getScore().getPart(0).getNotes();
			assertEquals(5, notes.size());
			// The ringtone read has 1 ms ticks; times are rounded to 4 ms steps.
			for (int j = 0; j < notes.size(); j++) {
				TimeNote note = (TimeNote) notes.get(j);
				TimeNote original = expected.getPart(0).getNote(j);
				assertEquals(original.getNote(), note.getNote());
				assertEquals(original.getTime() * msPerTick, note.getTime(), 2);
				assertEquals(original.getDuration() * msPerTick, note.getDuration(), 2);
			}
		}
		assertFalse(Arrays.equals(files[0], files[1]));
		assertFalse(Arrays.equals(files[1], files[2]));
		assertFalse(Arrays.equals(files[0], files[2]));
	}

	public void testWave() {
		Ringtone wave = createWave();
		String[] formats = { "SMAF MA2 FREQUENCY-4000", "SMAF MA3 FREQUENCY-16000", "SMAF MA3 PHRASE FREQUENCY-11025" };
		int[] rates = { 4000, 16000, 11025 };
		byte[][] files = new byte[3][];
		for (int i = 0; i < formats.length; i++) {
			files[i] = wave.getRingtoneBytes(formats[i]);
			PolyRingtone read = (PolyRingtone) Ringtone.openRingtone(files[i]);
			assertEquals(1, read.getPcmScore().getSampleData().size());
			Wave sample = (Wave) read.getPcmScore().getSampleData().get(0);
			assertEquals(rates[i], sample.getSamplingRate());
			assertEquals(rates[i], sample.getLength(), rates[i] / 100);
			assertEquals(880, countZeroCrossings(sample.getChannel(0).getSamples()), 10);
			SampleHeader header = (SampleHeader) read.getPcmScore().getSampleHeaders().get(0);
			assertEquals(0, header.getOffset());
			assertEquals(1000, header.getGateTime(), 4);
		}
		assertFalse(Arrays.equals(files[0], files[1]));
	}

	/**
	 * MA1 chips play no PCM, so a wave leaves MA1 nothing to write, and rests leave no version
	 * anything.
	 */
	public void testNothingToWrite() {
		assertEquals(0, createWave().getRingtoneBytes("SMAF MA1").length);
		MonoRingtone rests = new MonoRingtone();
		rests.getNotes().add(new TempoNote(0, 0, 2, 0, 0));
		String[] formats = { "SMAF MA1", "SMAF MA2", "SMAF MA3", "SMAF MA3 PHRASE" };
		for (int i = 0; i < formats.length; i++)
			assertEquals(formats[i], 0, rests.getRingtoneBytes(formats[i]).length);
	}

	/**
	 * Notes and a sample in one ringtone: MA2 writes them to a score track and the PCM audio
	 * track, MA3 both to one score track, the wave on the channel after the notes'.
	 */
	public void testNotesWithWave() {
		PolyRingtone ringtone = RingtoneUtils.getPolyRingtone(createTune());
		Wave wave = ((PCMRingtone) createWave()).getWave();
		int dataId = ringtone.getPcmScore().addSampleData(wave);
		ringtone.getPcmScore().addSampleHeader(new SampleHeader(48, 48, dataId));
		String[] versions = { "MA2", "MA3" };
		for (int i = 0; i < versions.length; i++) {
			PolyRingtone read = (PolyRingtone) Ringtone.openRingtone(ringtone.getRingtoneBytes("SMAF " + versions[i]));
			assertEquals(1, read.getScore().getPartsCount());
			assertEquals(5, read.getScore().getPart(0).getNotes().size());
			assertEquals(1, read.getPcmScore().getSampleHeaders().size());
			SampleHeader header = (SampleHeader) read.getPcmScore().getSampleHeaders().get(0);
			// a quarter note at 120 bpm
			assertEquals(500, header.getOffset(), 4);
			assertEquals(500, header.getGateTime(), 4);
		}
	}

	/**
	 * MA1 has one Handyphone Standard track of four channels, MA2 up to four tracks. A note 70 s
	 * in is further than two length bytes reach (66 s at 4 ms), and notes far apart shift the
	 * channel's octave.
	 */
	public void testHandyphoneTracks() {
		PolyRingtone ringtone = new PolyRingtone();
		Score score = ringtone.getScore();
		score.setPpqn(48);
		score.setTempo(500000);
		for (int i = 0; i < 5; i++) {
			Part part = new Part();
			part.setInstrument(10 + i);
			part.append(new TimeNote(0, 30 + i, 48, 100, 100));
			score.append(part);
		}
		score.getPart(4).append(new TimeNote(48 * 140, 110, 48, 100, 100));
		assertEquals(4, ((PolyRingtone) Ringtone.openRingtone(ringtone.getRingtoneBytes("SMAF MA1"))).getScore().getPartsCount());
		Score read = ((PolyRingtone) Ringtone.openRingtone(ringtone.getRingtoneBytes("SMAF MA2"))).getScore();
		assertEquals(5, read.getPartsCount());
		Part last = read.getPart(4);
		assertEquals(4, last.getChannel());
		assertEquals(14, last.getInstrument());
		assertEquals(34, last.getNote(0).getNote());
		assertEquals(110, last.getNote(1).getNote());
		assertEquals(70000, last.getNote(1).getTime());
	}

	/**
	 * A sample longer than the longest gate (16383 steps of 4 ms) is written in slices, each
	 * channel of a slice with its own samples; the sample after it still plays its own wave.
	 */
	public void testLongSample() {
		// 70 s at 4000 Hz, the tone on the left channel only
		int[] tone = new int[280000];
		for (int i = 0; i < tone.length; i++)
			tone[i] = (int) (10000 * Math.sin(2 * Math.PI * 440 * i / 4000));
		PolyRingtone ringtone = new PolyRingtone();
		ringtone.getScore().setPpqn(48);
		ringtone.getScore().setTempo(500000);
		WaveChannel[] channels = { new WaveChannel(4000, 16, tone), new WaveChannel(4000, 16, new int[tone.length]) };
		ringtone.getPcmScore().addSampleData(new Wave(channels));
		ringtone.getPcmScore().addSampleHeader(new SampleHeader(0, 48 * 140, 0));
		ringtone.getPcmScore().addSampleData(new Wave(new WaveChannel(4000, 16, new int[4000])));
		ringtone.getPcmScore().addSampleHeader(new SampleHeader(48 * 150, 96, 1));
		PolyRingtone read = (PolyRingtone) Ringtone.openRingtone(ringtone.getRingtoneBytes("SMAF MA2 FREQUENCY-4000"));
		List data = read.getPcmScore().getSampleData();
		assertEquals(3, data.size());
		// the first slice, 65.5 s of the tone at half its level
		assertEquals(880 * 65.5, countZeroCrossings(((Wave) data.get(0)).getChannel(0).getSamples()), 880);
		SampleHeader last = (SampleHeader) read.getPcmScore().getSampleHeaders().get(2);
		assertEquals(4000, ((Wave) data.get(last.getDataId())).getLength(), 40);
	}

	public void testPhrase() {
		MonoRingtone tune = createTune();
		byte[] phrase = tune.getRingtoneBytes("SMAF MA2 PHRASE");
		SMAFScoreTrack track = (SMAFScoreTrack) new SMAFFile(phrase).scoreTracks.get(0);
		assertEquals(SMAFConstants.SUB_SEQUENCE, track.sequenceType);
		// the stop point is the end of the sequence data
		int sequence = new String(phrase).indexOf("Mtsq");
		assertEquals(NumericUtils.getIntValue(NumericUtils.partOfArray(phrase, sequence + 4, 4)), track.seekPhraseInfo.stop);
		// the song plus the seek and phrase info chunk with its two tags
		assertEquals(tune.getRingtoneBytes("SMAF MA2").length + 24, phrase.length);
		assertEquals(5, ((PolyRingtone) Ringtone.openRingtone(phrase)).getScore().getPart(0).getNotes().size());
	}

	public void testCorruptFile() {
		byte[] ma3 = createTune().getRingtoneBytes("SMAF MA3");
		byte[] ma2 = createTune().getRingtoneBytes("SMAF MA2");
		byte[] badMessage = ma3.clone();
		// the first message of the sequence, after its duration byte
		badMessage[new String(ma3).indexOf("Mtsq") + 9] = (byte) 0xA5;
		byte[] badNote = ma2.clone();
		// note 13 in the first note byte, after the program change
		badNote[new String(ma2).indexOf("Mtsq") + 13] = 0x2D;
		byte[][] corrupt = { Arrays.copyOf(ma3, ma3.length - 10), badMessage, badNote };
		for (int i = 0; i < corrupt.length; i++) {
			try {
				Ringtone.openRingtone(corrupt[i]);
				fail("corrupt file " + i + " was read");
			} catch (RingtoneParseException expected) {
			}
		}
		// an exclusive message without data in place of the program change is passed over
		byte[] exclusive = ma3.clone();
		exclusive[new String(ma3).indexOf("Mtsq") + 9] = (byte) 0xF0;
		assertEquals(5, ((PolyRingtone) Ringtone.openRingtone(exclusive)).getScore().getPart(0).getNotes().size());
	}
	
}
