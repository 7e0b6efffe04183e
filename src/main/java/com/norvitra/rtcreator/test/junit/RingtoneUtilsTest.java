/*
 * Round-trips ringtones between mono and poly form and checks what survives. An iMelody tune goes
 * mono to poly to mono, and a MIDI file goes poly to mono to poly. setUp rebuilds all four fields
 * before each test, and each test compares an original with its converted twin.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Note;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.codecs.IMelodyParser;
import com.norvitra.rtcreator.codecs.SPMIDIParser;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import junit.framework.TestCase;

public class RingtoneUtilsTest extends TestCase {
	private String inMidi = "midi/axel.mid";
	private String inImy = "iMelody/aha.imy";

	private PolyRingtone polyRingtone;
	private PolyRingtone convertedPolyRingtone;
	private MonoRingtone monoRingtone;
	private MonoRingtone convertedMonoRingtone;

	public static void main(String[] args) {
		junit.textui.TestRunner.run(RingtoneUtilsTest.class);
	}

	protected void setUp() throws IOException {
		monoRingtone = (MonoRingtone) (new IMelodyParser()).parse(IOUtils.getFileContents(new File(inImy)));
		convertedMonoRingtone = RingtoneUtils.getMonoRingtone(RingtoneUtils.getPolyRingtone(monoRingtone));

		Ringtone r = (new SPMIDIParser()).parse(IOUtils.getFileContents(new File(inMidi)));
		polyRingtone = (PolyRingtone) r;
		convertedPolyRingtone = RingtoneUtils.getPolyRingtone(RingtoneUtils.getMonoRingtone(polyRingtone));
	}

	public void testMonoBpm() {
		assertEquals(monoRingtone.getBpm(), convertedMonoRingtone.getBpm());
	}

	public void testMonoNotes() {
		assertEquals(monoRingtone.getNotes().size(), convertedMonoRingtone.getNotes().size());
		// The counts are checked first, so walking both enumerations in step never runs past the
		// converted list, and notes are compared with Note equality.
		Enumeration monoNotesE = monoRingtone.getNotes().elements();
		Enumeration convertedNotesE = convertedMonoRingtone.getNotes().elements();
		while (monoNotesE.hasMoreElements()) {
			assertEquals((Note) monoNotesE.nextElement(), (Note) convertedNotesE.nextElement());
		}
	}

	public void testPolyTempo() {
		// Tempo only has to be close: the difference, offset by one, must be under 1000. For
		// example, 500000 against 500400 gives 399 and passes.
		assertTrue(
			Math.abs(polyRingtone.getScore().getTempo() - convertedPolyRingtone.getScore().getTempo() + 1) < 1000);
	}

	public void testPolyNotes() {
		assertEquals(
			polyRingtone.getScore().getPart(0).getNotes().size(),
			convertedPolyRingtone.getScore().getPart(0).getNotes().size());

		Enumeration polyNotesE = polyRingtone.getScore().getPart(0).getNotes().elements();
		Enumeration convertedNotesE = convertedPolyRingtone.getScore().getPart(0).getNotes().elements();
		while (polyNotesE.hasMoreElements()) {
			TimeNote pn = (TimeNote) polyNotesE.nextElement();
			TimeNote cn = (TimeNote) convertedNotesE.nextElement();
			assertEquals(pn.getNote(), cn.getNote());
			// Volume may drift by at most 7, and duration by less than half the original. A
			// duration of 480 allows a gap of up to 239, using integer division.
			assertTrue(Math.abs(pn.getVolume() - cn.getVolume()) < 8);
			assertTrue(Math.abs(pn.getDuration() - cn.getDuration()) < (pn.getDuration() / 2));
		}
	}
}
