/*
 * Parses two MIDI files, one format 0 and one format 1, into SPMIDIFile objects. It checks their
 * header fields, track counts and a byte-exact write-back. Other tests open further MIDI files
 * through Ringtone, compare durations from full and quick parsing, compare the bytes of different
 * output options, and check format recognition.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.codecs.SPMIDIParser;
import com.norvitra.rtcreator.sound.spmidi.SPMIDIFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

public class SPMIDIFileTest extends TestCase {
	public static void main(String[] args) {
		junit.textui.TestRunner.run(SPMIDIFileTest.class);
	}

	static final String dir = "midi/";

	// TEST DATA
	private String inMidi0 = "midi/axel.mid";
	private String inMidi1 = "midi/vibra_test2.mid";

	private byte[] inBytes0;
	private byte[] inBytes1;

	private SPMIDIFile spmFile0;
	private SPMIDIFile spmFile1;

	protected void setUp() throws Exception {
		inBytes0 = IOUtils.getFileContents(new File(inMidi0));
		spmFile0 = new SPMIDIFile(inBytes0);
		// Each file is passed to the constructor and then parsed again with the same bytes, and
		// the tests read format, PPQN and tracks from these objects.
		spmFile0.parse(inBytes0);

		inBytes1 = IOUtils.getFileContents(new File(inMidi1));
		spmFile1 = new SPMIDIFile(inBytes1);
		spmFile1.parse(inBytes1); // test parsing
	}

	public void testParsedFormat() {
		//the two files being tested are not the same format
		//midi/axel.mid format 0
		//midi/vibra_test2.mid format 1
		assertTrue(spmFile0.getFormat() == 0);
		assertTrue(spmFile1.getFormat() == 1);
	}

	public void testParsedPpqn() {
		//the two files being tested have the same PPQN
		//midi/axel.mid ppqn 480
		//midi/vibra_test2.mid ppqn 480
		assertTrue(spmFile0.getPpqn() == 480);
		assertTrue(spmFile1.getPpqn() == 480);
	}

	public void testParsedTrackCount() {
		//midi/axel.mid has one track
		//midi/vibra_test2.mid has seven tracks
		assertTrue(spmFile0.getTracks().length == 1);
		assertTrue(spmFile1.getTracks().length == 7);
	}

	public void testConvert() {
		// convert must reproduce each input byte for byte, so any change in writing shows up as a
		// length or byte mismatch.
		byte[] outBytes0 = spmFile0.convert();

		byte[] outBytes1 = spmFile1.convert();

		assertEquals(inBytes0.length, outBytes0.length);
		for (int i = 0; i < inBytes0.length; i++)
			assertEquals(inBytes0[i], outBytes0[i]);

		assertEquals(inBytes1.length, outBytes1.length);
		for (int i = 0; i < inBytes1.length; i++)
			assertEquals(inBytes1[i], outBytes1[i]);
	}

	public void testWrongTrackSize() throws IOException {
		String fileName = "midi/1069.mid";
		// Passes if both files open without throwing.
		Ringtone r = Ringtone.openRingtone("MIDI", fileName);

		fileName = "midi/nocturne.mid";
		r = Ringtone.openRingtone("MIDI", fileName);

	}

	public void testDurationCorrect() throws IOException {
		SPMIDIParser parser = new SPMIDIParser();
		byte[] md = IOUtils.getFileContents("midi/hotelcal.mid");
		// The duration from a full parse must equal the one getDuration computes straight from the
		// bytes.
		assertEquals(parser.parse(md).getDuration(), parser.getDuration(md));
	}

	public void testOptions() throws IOException {
		Ringtone rt = Ringtone.openRingtone("MIDI", "midi/canyon.mid");
		byte[] midi0 = rt.getRingtoneBytes("MIDI 0");
		byte[] midi1 = rt.getRingtoneBytes("MIDI 1");
		byte[] midi1c = rt.getRingtoneBytes("MIDI 1 COMPACT");

		// Format 0, format 1 and compact format 1 output must each differ from the next.
		assertFalse(Arrays.equals(midi0, midi1));
		assertFalse(Arrays.equals(midi1, midi1c));
	}

	public void testDuration() throws IOException {
		FileInputStream is = null;
		byte[] ba = null;

		//checking duration for SPMIDI
		assertEquals(Ringtone.openRingtone("midi/Bat_out_of_Hell_59s.mid").getDuration() / 1000, 59);
		is = new FileInputStream("midi/Bat_out_of_Hell_39s.mid");
		try {
			ba = new byte[is.available()];
			is.read(ba);
		} finally {
			is.close();
		}
		// SPMIDIFile measures the raw bytes directly, and the next assertion checks the same file
		// through Ringtone, both expecting 39.
		assertEquals(new SPMIDIFile(ba).getDuration() / 1000, 39);

		assertEquals(Ringtone.openRingtone("midi/Bat_out_of_Hell_39s.mid").getDuration() / 1000, 39);
		assertEquals(Ringtone.openRingtone("midi/Bat_out_of_Hell_33s.mid").getDuration() / 1000, 33);
	}

	public void testSPMIDIRecognitionMethod() throws IOException {
		//checking that the file is recognized as SPMIDI
		FileInputStream is = new FileInputStream("midi/1556.mid");
		byte[] ba = null;
		try {
			ba = new byte[is.available()];
			is.read(ba);
		} finally {
			is.close();
		}
		// getFormatInfo must report this file as MIDI SP.
		assertEquals((new SPMIDIParser()).getFormatInfo(ba), "MIDI SP");
	}
}
