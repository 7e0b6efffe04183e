package com.norvitra.rtcreator.utils;

import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.SampleHeader;
import com.norvitra.rtcreator.TempoNote;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;

import java.util.Arrays;

import junit.framework.TestCase;

public class RingtoneUtilsTest extends TestCase
{
	public void testPCMRenderingMixesSamplesAtOffsets()
	{
		int[] ones = new int[4000];
		Arrays.fill(ones, 1000);
		PCMRingtone pcm = new PCMRingtone();
		pcm.setWave(new Wave(new WaveChannel(8000, 16, ones)));
		PolyRingtone poly = RingtoneUtils.getPolyRingtone(pcm);
		// an 8-bit wave 12 ticks (125 ms at 48 ppqn and 500000 us per quarter) later, cut to 6
		// ticks by its gate time, and a silent one at 24 ticks that outlasts the first
		int dataId = poly.getPcmScore().addSampleData(new Wave(new WaveChannel(8000, 8, new int[] {127, 127, 127})));
		poly.getPcmScore().addSampleHeader(new SampleHeader(12, 6, dataId));
		int dataId2 = poly.getPcmScore().addSampleData(new Wave(new WaveChannel(8000, 8, new int[3000])));
		poly.getPcmScore().addSampleHeader(new SampleHeader(24, 1000, dataId2));

		int[] samples = RingtoneUtils.getPCMRingtone(poly).getWave().getChannel(0).getSamples();
		assertEquals(5000, samples.length);
		assertEquals(1000, samples[999]);
		assertEquals(32767, samples[1002]);
		assertEquals(1000, samples[1003]);
		assertEquals(0, samples[4999]);
	}

	public void testPolyRingtoneFromTempoNotes()
	{
		// at 120 bpm: C4 double dotted quarter, a 2/3 long eighth rest, A4 quarter
		MonoRingtone mono = new MonoRingtone();
		mono.setBpm(120);
		mono.getNotes().add(new TempoNote(4, 1, 2, 2, 100));
		mono.getNotes().add(new TempoNote(0, 0, 3, 3, 100));
		mono.getNotes().add(new TempoNote(4, 10, 2, 0, 90));
		PolyRingtone poly = RingtoneUtils.getPolyRingtone(mono);

		Part part = poly.getScore().getPart(0);
		assertEquals(2, part.getNotes().size());
		assertEquals(60, part.getNote(0).getNote());
		assertEquals(84, part.getNote(0).getDuration());
		assertEquals(100, part.getNote(1).getTime());
		assertEquals(69, part.getNote(1).getNote());
		assertEquals(1542, mono.getDuration());
		assertEquals(1542, poly.getDuration());
	}

	public void testTickMathInLong()
	{
		// a minute at 480 ppqn and 120 bpm overflows int arithmetic
		assertEquals(57600, RingtoneUtils.getTicksFromMicroseconds(60000000, 500000, 480));
		assertEquals(60000000L, RingtoneUtils.getMicrosecondsFromTicks(57600, 500000, 480));
	}

	public void testMonoRingtoneFromVoice()
	{
		PolyRingtone poly = new PolyRingtone();
		poly.getScore().setTempo(600000);
		poly.getScore().setPpqn(96);
		poly.getScore().append(new Part());
		Part part = new Part();
		// A4 as a dotted quarter cut to a quarter by the next note, E4, then C5 after a rest of
		// two and a half whole notes from the time written
		part.append(new TimeNote(0, 69, 144, 100, 100));
		part.append(new TimeNote(100, 64, 96, 100, 100));
		part.append(new TimeNote(1104, 72, 48, 100, 100));
		poly.getScore().append(part);

		MonoRingtone mono = RingtoneUtils.getMonoRingtone(poly, 2);
		assertEquals(100, mono.getBpm());
		assertEquals(5, mono.getNotes().size());
		assertEquals(new TempoNote(4, 10, 2, 0, 100), mono.getNotes().get(0));
		assertEquals(new TempoNote(4, 5, 2, 0, 100), mono.getNotes().get(1));
		assertEquals(new TempoNote(0, 0, 0, 0, 0), mono.getNotes().get(2));
		assertEquals(new TempoNote(0, 0, 0, 1, 0), mono.getNotes().get(3));
		assertEquals(new TempoNote(5, 1, 3, 0, 100), mono.getNotes().get(4));
	}

	/**
	 * Legato notes overlapping by 2 ticks, then 16 notes lasting 90 of every 96 ticks: all play,
	 * with no rests, and the melody keeps the source's length.
	 */
	public void testLegatoAndShortNotesWrittenInTime()
	{
		PolyRingtone poly = new PolyRingtone();
		poly.getScore().setTempo(500000);
		poly.getScore().setPpqn(96);
		Part part = new Part();
		String melody = "c,d,e";
		for (int i = 0; i < 3; i++)
			part.append(new TimeNote(i * 96, 72 + 2 * i, 98, 100, 100));
		for (int i = 0; i < 16; i++, melody += ",c")
			part.append(new TimeNote(288 + i * 96, 72, 90, 100, 100));
		poly.getScore().append(part);
		String rtttl = new String(poly.getRingtoneBytes("RTTTL")).trim();
		assertTrue(rtttl, rtttl.endsWith(":" + melody));
		assertEquals(poly.getDuration(), Ringtone.openRingtone(poly.getRingtoneBytes("IMELODY")).getDuration(), 100);
	}
}
