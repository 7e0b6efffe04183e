package com.norvitra.rtcreator.codecs;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.SampleHeader;
import com.norvitra.rtcreator.TempoNote;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;
import com.norvitra.rtcreator.events.TimeEvent;
import com.norvitra.rtcreator.sound.spmidi.events.PitchBendVoiceEvent;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import junit.framework.TestCase;

public class CMXConverter1Test extends TestCase
{
	/** 1.3 s of a 440 Hz sine at 16 kHz. */
	static final int[] SINE = new int[20800];

	static
	{
		for (int i = 0; i < SINE.length; i++)
			SINE[i] = (int) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
	}

	protected void setUp()
	{
		System.setProperty("rtc.parser.qcp.name", "ffmpeg");
		System.setProperty("rtc.parser.qcp.path", "ffmpeg");
		System.setProperty("rtc.converter.qcp.name", "qcelp");
		System.setProperty("rtc.converter.qcp.path", new File("stubs/qcelp").getAbsolutePath());
	}

	/**
	 * Notes in every octave-shift range of a note event (24, 36, 60, 108, 119), a rest, and a
	 * dotted whole note longer than one 255-tick gate.
	 */
	static MonoRingtone createTune()
	{
		MonoRingtone tune = new MonoRingtone();
		int[][] notes = {{1, 1, 2, 0}, {2, 1, 3, 0}, {4, 1, 2, 0}, {0, 0, 3, 0}, {8, 1, 3, 0}, {8, 12, 2, 0}, {5, 5, 0, 1}};
		tune.setBpm(100);
		for (int i = 0; i < notes.length; i++)
			tune.getNotes().add(new TempoNote(notes[i][0], notes[i][1], notes[i][2], notes[i][3], 100));
		return tune;
	}

	/**
	 * The one part read plays the source's notes repeats times over, with their velocities, at the
	 * same moments to a tick of the read score.
	 */
	static void assertSameNotes(PolyRingtone expected, Ringtone ringtone, int repeats)
	{
		PolyRingtone actual = (PolyRingtone) ringtone;
		assertEquals(1, actual.getScore().getPartsCount());
		Vector expectedNotes = expected.getScore().getPart(0).getNotes();
		Vector actualNotes = actual.getScore().getPart(0).getNotes();
		assertEquals(expectedNotes.size() * repeats, actualNotes.size());
		double expectedTick = (double) expected.getScore().getTempo() / expected.getScore().getPpqn();
		double actualTick = (double) actual.getScore().getTempo() / actual.getScore().getPpqn();
		for (int i = 0; i < expectedNotes.size(); i++)
		{
			TimeNote e = (TimeNote) expectedNotes.get(i);
			TimeNote a = (TimeNote) actualNotes.get(i);
			assertEquals(e.getNote(), a.getNote());
			assertEquals(e.getVelocity(), a.getVelocity());
			assertEquals(e.getTime() * expectedTick, a.getTime() * actualTick, actualTick);
			assertEquals(e.getDuration() * expectedTick, a.getDuration() * actualTick, actualTick);
			assertEquals(e.getNote(), ((TimeNote) actualNotes.get(i + expectedNotes.size() * (repeats - 1))).getNote());
		}
	}

	/**
	 * The relative RMS difference of actual from every step-th expected sample stays under 10%.
	 */
	static void assertSameSound(int[] expected, int step, int[] actual)
	{
		double difference = 0, signal = 0;
		for (int i = 0; i * step < expected.length; i++)
		{
			difference += Math.pow(actual[i] - expected[i * step], 2);
			signal += Math.pow(expected[i * step], 2);
		}
		assertTrue(difference < signal / 100);
	}

	static byte[] createWav()
	{
		PCMRingtone pcm = new PCMRingtone();
		pcm.setWave(new Wave(new WaveChannel(16000, 16, SINE)));
		return pcm.getRingtoneBytes("WAVE");
	}

	public void testTuneInEveryVersion()
	{
		MonoRingtone tune = createTune();
		String[] versions = {" CMX1X", " CMX2X", " CMX30", " CMX43"};
		for (int i = 0; i < versions.length; i++)
			assertSameNotes(RingtoneUtils.getPolyRingtone(tune), Ringtone.openRingtone(tune.getRingtoneBytes("CMX" + versions[i])), 1);
		assertSameNotes(RingtoneUtils.getPolyRingtone(tune), Ringtone.openRingtone(tune.getRingtoneBytes("CMX CMX30 LOOP-COUNT=5")), 6);
	}

	public void testWaveAsImaAdpcmAndQcelp()
	{
		Ringtone wave = Ringtone.openRingtone(createWav());

		PolyRingtone ima = (PolyRingtone) Ringtone.openRingtone(wave.getRingtoneBytes("CMX IMA-ADPCM"));
		assertEquals(1, ima.getPcmScore().getSampleData().size());
		Wave imaWave = (Wave) ima.getPcmScore().getSampleData().get(0);
		assertEquals(16000, imaWave.getSamplingRate());
		// whole IMA blocks of 505 samples, in half-second packets glued back together
		assertEquals(42 * 505, imaWave.getLength());
		assertSameSound(SINE, 1, imaWave.getChannel(0).getSamples());
		// 1.3 s is 130 ticks of 48 per 480000 us, from tick 1
		SampleHeader header = (SampleHeader) ima.getPcmScore().getSampleHeaders().get(0);
		assertEquals(1, header.getOffset());
		assertEquals(130, header.getGateTime(), 1);

		PolyRingtone qcelp = (PolyRingtone) Ringtone.openRingtone(wave.getRingtoneBytes("CMX QCELP-13K"));
		assertEquals(1, qcelp.getPcmScore().getSampleData().size());
		Wave qcelpWave = (Wave) qcelp.getPcmScore().getSampleData().get(0);
		assertEquals(8000, qcelpWave.getSamplingRate());
		// 65 packets of 20 ms
		assertEquals(65 * 160, qcelpWave.getLength());
	}

	public void testQcpCodecsMustBeConfigured()
	{
		Ringtone wave = Ringtone.openRingtone(createWav());
		byte[] qcelp = wave.getRingtoneBytes("CMX QCELP-13K");
		System.setProperty("rtc.parser.qcp.name", "");
		System.setProperty("rtc.converter.qcp.name", "");
		try
		{
			wave.getRingtoneBytes("CMX QCELP-13K");
			fail();
		}
		catch (RingtoneConvertException expected)
		{
			assertTrue(expected.getMessage().indexOf("not configured") >= 0);
		}
		try
		{
			Ringtone.openRingtone(qcelp);
			fail();
		}
		catch (RingtoneParseException expected)
		{
			assertTrue(expected.getMessage().indexOf("not configured") >= 0);
		}
	}

	/**
	 * Instruments above 63 take the next bank, a drum part bank 63; fine pitch bends are kept
	 * from CMX 3.0 on. CMX1X keeps three parts and drops the wave.
	 */
	public void testInstrumentsPitchBendsAndVersionLimits()
	{
		PolyRingtone cmx1 = writeAndRead(" CMX1X");
		assertEquals(3, cmx1.getScore().getPartsCount());
		assertTrue(cmx1.getPcmScore().getSampleData().isEmpty());
		// the program change only
		assertEquals(1, writeAndRead(" CMX2X").getScore().getPart(0).getEvents().size());

		PolyRingtone read = writeAndRead(" CMX30");
		assertEquals(4, read.getScore().getPartsCount());
		assertEquals(1, read.getPcmScore().getSampleData().size());
		Part bent = read.getScore().getPart(0);
		assertEquals(70, bent.getInstrument());
		assertEquals(12000, ((PitchBendVoiceEvent) bent.getEvent(1).getEvent()).getValue());
		assertEquals(9, read.getScore().getPart(3).getChannel());
	}

	/**
	 * Instrument 70 bent up, instruments 5 and 6, a drum part, and a wave.
	 */
	static PolyRingtone writeAndRead(String options)
	{
		PolyRingtone ringtone = new PolyRingtone();
		int[] channels = {0, 1, 2, 9};
		int[] instruments = {70, 5, 6, 0};
		ringtone.getScore().setPpqn(48);
		ringtone.getScore().setTempo(500000);
		for (int i = 0; i < channels.length; i++)
		{
			Part part = new Part();
			part.setChannel(channels[i]);
			part.setInstrument(instruments[i]);
			part.append(new TimeNote(48 * i, 40 + i, 48, 100, 100));
			ringtone.getScore().append(part);
		}
		PitchBendVoiceEvent bend = new PitchBendVoiceEvent();
		bend.setValue((short) 12000);
		ringtone.getScore().getPart(0).append(new TimeEvent(24, bend));
		ringtone.getPcmScore().addSampleData(new Wave(new WaveChannel(16000, 16, SINE)));
		ringtone.getPcmScore().addSampleHeader(new SampleHeader(0, 125, 0));
		return (PolyRingtone) Ringtone.openRingtone(ringtone.getRingtoneBytes("CMX" + options));
	}

	/**
	 * Events of a type not known are passed over with their delta times: one in place of the
	 * second note, and one in place of the end of the track, the track's last event.
	 */
	public void testUnknownEvents()
	{
		MonoRingtone tune = createTune();
		byte[] cmx = tune.getRingtoneBytes("CMX");
		// the second note, after the tempo, bank change, program change and first note
		int note = new String(cmx, StandardCharsets.ISO_8859_1).indexOf("trac") + 8 + 16;
		cmx[note + 1] = (byte) 0xFF;
		cmx[note + 2] = (byte) 0xBA;
		cmx[cmx.length - 2] = (byte) 0xBA;
		PolyRingtone expected = RingtoneUtils.getPolyRingtone(tune);
		expected.getScore().getPart(0).getNotes().remove(1);
		assertSameNotes(expected, Ringtone.openRingtone(cmx), 1);
	}

	/**
	 * The source byte: copyrighted or not in bit 0, from the desktop (2) unless another source is
	 * checked.
	 */
	public void testSource()
	{
		String[] options = {" COPYRIGHTED", " NO-COPYRIGHT", " COPYRIGHTED DOWNLOADED-FROM-NET"};
		int[] sources = {5, 4, 1};
		for (int i = 0; i < options.length; i++)
		{
			byte[] cmx = createTune().getRingtoneBytes("CMX" + options[i]);
			assertEquals(options[i], sources[i], cmx[new String(cmx, StandardCharsets.ISO_8859_1).indexOf("sorc") + 6]);
		}
	}

	/**
	 * CMX and MFi files cut in half, and a WAV file opened as either.
	 */
	public void testTruncatedOrForeignFile() throws Exception
	{
		File foreign = File.createTempFile("rtc", ".wav");
		foreign.deleteOnExit();
		IOUtils.saveByteArrayContentsToFile(foreign, createWav());
		String[] formats = {"CMX", "MFI"};
		for (int i = 0; i < formats.length; i++)
		{
			byte[] file = createTune().getRingtoneBytes(formats[i]);
			byte[] truncated = new byte[file.length / 2];
			System.arraycopy(file, 0, truncated, 0, truncated.length);
			try
			{
				Ringtone.openRingtone(truncated);
				fail();
			}
			catch (RingtoneParseException expected)
			{
			}
			try
			{
				Ringtone.openRingtone(formats[i], foreign.getPath());
				fail();
			}
			catch (RingtoneParseException expected)
			{
			}
		}
	}
}
