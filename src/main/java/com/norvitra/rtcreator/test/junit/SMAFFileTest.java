/*
 * Exercises SMAF reading and writing. SMAF files are converted to ringtones, MIDI and RTTTL, and
 * MIDI files are written as several SMAF variants. PCM samples and source validity are also
 * checked. setUp parses one SMAF file into rt before every test, and tests without assertions pass
 * as long as opening and converting throw nothing.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.sound.smaf.SMAFFile;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

public class SMAFFileTest extends TestCase {
	static final String dir = "smaf/";
	SMAFFile smafFile;
	Ringtone rt;

	public static void main(String[] args) {
		junit.textui.TestRunner.run(SMAFFileTest.class);
	}

	protected void setUp() throws Exception {
		byte[] md = IOUtils.getFileContents(new File("smaf/cocacola.mmf"));
		smafFile = new SMAFFile(md);
		// rt is rebuilt here for each test and is used by the title and MIDI-output tests.
		rt = smafFile.convertToRingtone();
	}

	public void testMoreComplexSmafFile() throws IOException {
		byte[] bytes = IOUtils.getFileContents(new File(dir + "RisingSun.mmf"));
		SMAFFile smaf = new SMAFFile(bytes);
		smaf.convert();
	}

	public void testSmafToPolyRingtoneTitle() throws IOException {
		// For this file, the converted ringtone's song name must be tk1.
		assertEquals("tk1", rt.getSongName());
	}

	public void testSmafToPolyRingtone() throws IOException {
		rt.getRingtoneBytes("MIDI");
	}

	public void testRisingSun() throws IOException {
		byte[] md = IOUtils.getFileContents(new File(dir + "RisingSun.mmf"));
		smafFile = new SMAFFile(md);
		byte[] b = smafFile.convert();
	}

	public void testCanyon() throws IOException {
		Ringtone rt;
		byte[] smaf;
		rt = Ringtone.openRingtone("MIDI", "midi/canyon.mid");
		smaf = rt.getRingtoneBytes("SMAF MA3");
	}

	public void testOptions() throws IOException {
		Ringtone rt = Ringtone.openRingtone("MIDI", "midi/canyon.mid");
		byte[] smaf1 = rt.getRingtoneBytes("SMAF MA1");
		byte[] smaf3 = rt.getRingtoneBytes("SMAF MA3");
		// The MA1 and MA3 option strings must produce different bytes from the same source.
		assertFalse(Arrays.equals(smaf1, smaf3));
	}

	public void testGetPcmData() throws IOException {
		Ringtone rt = Ringtone.openRingtone("SMAF", "smaf/FunkyDEMO_SMAFMA2.mmf");
		int[] pcm = rt.getPCMSamples();
		// This file gives 16 PCM samples, of which only 3 are distinct.
		assertEquals(16, pcm.length);
		int[] uniquePcm = rt.getUniquePCMSamples();
		assertEquals(3, uniquePcm.length);
	}

	public void testSheriff() throws IOException {
		rt = Ringtone.openRingtone("SMAF", "smaf/sheriff.mmf");
		rt.getRingtoneBytes("MIDI");
	}

	public void testPhrases() throws IOException {
		String[] phs = { "click02", "click05d", "good01d" };
		for (int i = 0; i < phs.length; i++) {
			Ringtone rt = Ringtone.openRingtone("SMAF", dir + phs[i] + ".spf");
			rt.getRingtoneBytes("MIDI");
		}
	}

	public void testTwist() throws IOException {
		Ringtone rt = Ringtone.openRingtone("SMAF", "smaf/twist.mmf");
	}

	public void testPCMErrors() throws IOException {
		Ringtone rt = Ringtone.openRingtone("SMAF", "smaf/Simba_SMAFMA2.mmf");
		// Passes if a SMAF file with PCM data converts to RTTTL without throwing.
		rt.getRingtoneBytes("RTTTL");
	}

	public void testSourceValid() throws IOException {
		Ringtone rt0 = Ringtone.openRingtone("SMAF", dir + "twist.mmf");
		Ringtone rt1 = Ringtone.openRingtone("SMAF", dir + "IntroToon.mmf");
		// One file must count as a valid source and the other must not, so the check has to tell
		// them apart.
		assertTrue(rt0.isSourceValid());
		assertFalse(rt1.isSourceValid());
	}

	public void testMidiToSmafVolume() throws IOException {
		Ringtone midi = Ringtone.openRingtone("MIDI", "midi/axel.mid");
		byte[] md_3 = midi.getRingtoneBytes("SMAF MA3");
		byte[] md_2 = midi.getRingtoneBytes("SMAF MA2");
		// Both SMAF outputs are read back, but only the MA2 song volume is compared with the MIDI
		// source.
		Ringtone smaf_3 = Ringtone.openRingtone("SMAF", md_3);
		Ringtone smaf_2 = Ringtone.openRingtone("SMAF", md_2);

		//the song volume survives the conversion from MIDI to SMAF MA2
		assertEquals(midi.getSongVolume(), smaf_2.getSongVolume());
	}
}
