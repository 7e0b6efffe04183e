/*
 * Exercises the single-voice ringtone operations: trimming, splitting into byte chunks with and
 * without a size cap, limiting by time or length, tempo parsing in BPM and MPQN, rejecting the
 * wrong format, fading, reading note volume, and building a tune in code. Most tests open an
 * RTTTL, iMelody or Nokia sample file by relative path and assert exact counts from it, so
 * changing those files changes the expected numbers.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConstants;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.TempoNote;

import java.io.IOException;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * <p>A class for testing method's functionality.</p>
 */
public class MonoRingtoneTest extends TestCase {
	
	/**
	 * Runner of the test.
	 */
	public static void main (String[] args) {
		junit.textui.TestRunner.run (MonoRingtoneTest.class);
	}
	
	/**
	 * Trimming this sample must drop exactly five notes from the tune.
	 */
	public void testTrim() throws IOException {
		Ringtone r = Ringtone.openRingtone("RTTTL", "rtttl/pause.txt");
		Ringtone s = r.trim();
		assertEquals  (((MonoRingtone)r).getNotes().size() - 5, ((MonoRingtone)s).getNotes().size());
	}

	public void testSplit () throws IOException {
		Ringtone r = Ringtone.openRingtone("IMELODY", "iMelody/alarm2.imy");
		String opt = "IMELODY";
		byte[] all = r.getRingtoneBytes (opt);
		// Splitting into 3 or into 5 pieces must keep every byte. The chunk lengths must add up to
		// the unsplit rendering.
		byte[][] mix = r.split (opt, 3);
		byte[][] mix2 = r.split (opt, 5);
		int lenght = 0;
		for (int i = 0; i < mix.length; i++) lenght += mix[i].length;
		int lenght2 = 0;
		for (int i = 0; i < mix2.length; i++) lenght2 += mix2[i].length;
		assertEquals  (all.length, lenght); 
		assertEquals  (all.length, lenght2); 
		// Test split with length constraint
		mix = r.split (opt, 60, 3);
		assertEquals  (3, mix.length); 
		assertTrue  (mix[0].length  <= 60); 
		assertTrue  (mix[1].length  <= 60); 
		assertTrue  (mix[2].length  <= 60); 
		// With a 140-byte cap the split yields two pieces, not three. Together they must equal the
		// bytes of the tune limited to 420, which is 140 * 3.
		mix2 = r.split (opt, 140, 3);
		assertEquals  (2, mix2.length); 
		assertEquals  (r.limit (opt, 420).getRingtoneBytes (opt).length, mix2[0].length + mix2[1].length); 
	}

	public void testLimitTime () throws IOException {
		assertTrue (Ringtone.openRingtone ("RTTTL", "rtttl/bonhomm.txt").limitTime (1000,  2000).getDuration () <= 1100);
	}
	
	public void testEMelodyMaxLength () throws IOException {
		assertTrue (Ringtone.openRingtone ("RTTTL", "rtttl/AxelF.rtx").getRingtoneBytes ("EMELODY").length <= 128);
	}
	
	public void testWrongFormat () throws IOException {
		// A successful parse reaches the assertTrue(false) and fails. The catch takes only
		// RingtoneParseException, so a different exception also fails the test.
		try { Ringtone.openRingtone("IMELODY", "smaf/twist.mmf"); assertTrue ("An exception should have been thrown on a previous line", false); } catch (RingtoneParseException e) {}
		try { Ringtone.openRingtone("EMELODY", "smaf/twist.mmf"); assertTrue ("An exception should have been thrown on a previous line", false); } catch (RingtoneParseException e) {}
	}

	public void testTempo () throws IOException {
		// Test initial tempo (125 BPM from RTX) and also unit change and tempo setting
		Ringtone r = Ringtone.openRingtone ("RTTTL", "rtttl/AxelF.rtx");
		assertEquals  (125, r.getTempo (RingtoneConstants.TEMPO_UNIT_BPM));
		// MPQN and BPM are inverses over sixty million: 60000000 / 300000 = 200 BPM, and 60000000
		// / 120 = 500000 MPQN.
		r.setTempo ("300000mpqn");
		assertEquals  (200, r.getTempo (RingtoneConstants.TEMPO_UNIT_BPM));
		r.setTempo ("120 bpm");
		assertEquals  (500000, r.getTempo (RingtoneConstants.TEMPO_UNIT_MPQN));
		// Use the short version of M (Microseconds Per Quarter)
		r.setTempo ("300000 M");
		assertEquals  (200, r.getTempo (RingtoneConstants.TEMPO_UNIT_BPM));
		// Unit's missed, it will interpret 300 BPM
		r.setTempo ("300");
		assertEquals  (200000, r.getTempo (RingtoneConstants.TEMPO_UNIT_MPQN));
	}

	public void testType () throws IOException {
		Ringtone[] ss = new Ringtone[4];
		ss[0] = Ringtone.openRingtone ("RTTTL", "rtttl/pause.txt");
		ss[1] = Ringtone.openRingtone ("RTTTL", "rtttl/AxelF.rtx");
		ss[2] = Ringtone.openRingtone("IMELODY", "iMelody/alarm2.imy");
		ss[3] = Ringtone.openRingtone ("NOKIA", "nokia/ando.nokia");
		for (int i = 0; i < ss.length; i++) {
			// All four mono sources, RTTTL, RTX, iMelody and Nokia, must report type 0.
			assertEquals  (0, ss[i].getType());
		}
	}

	public void testDummyRingtone () throws RingtoneConvertException, IOException {
		Ringtone dummy = createDummyRingtone ();
		// Saving writes test.mid into the working directory. The note count is checked afterwards,
		// so saving must not change the notes.
		dummy.saveRingtone ("MIDI", "test.mid");
		assertEquals  (7, ((MonoRingtone)dummy).getNotes ().size ());
	}

	/**
	 * Builds a seven-note tune in memory. Every note uses the same arguments except pitch, and
	 * each takes the BPM the new ringtone holds before setNotes is called.
	 */
	Ringtone createDummyRingtone () {
		MonoRingtone s = new MonoRingtone ();
		s.setSongName ("Test");
		Vector<TempoNote> notes = new Vector<TempoNote>();
		int[] pitches = { 1, 3, 5, 6, 8, 10, 12 };
		for (int i = 0; i < pitches.length; i++) {
			notes.add (new TempoNote (4, pitches[i], 3, 0, 100, s.getBpm()));
		}
		s.setNotes (notes); 
		return s;
	}
	
	public void testGetNoteVolume() throws IOException {
		Ringtone s = Ringtone.openRingtone ("rtttl/alisa.txt");
		// The volume read at 0, 4000 and 7500 must be 64 each time.
		assertEquals  (64, ((MonoRingtone)s).getNoteVolume (0));
		assertEquals  (64, ((MonoRingtone)s).getNoteVolume (4000));
		assertEquals  (64, ((MonoRingtone)s).getNoteVolume (7500));
	}
	
	public void testFadeIn() throws IOException {
		Ringtone s = Ringtone.openRingtone ("nokia/ando.nokia");		
		// After the fade, volumes must rise along the tune: 4 at note 0, 33 at note 9 and 56 at
		// note 19.
		s = s.fadeIn (5000);
		assertEquals  (4, ((TempoNote) ((MonoRingtone)s).getNotes ().get (0)).getVolume ());
		assertEquals  (33, ((TempoNote) ((MonoRingtone)s).getNotes ().get (9)).getVolume ());
		assertEquals  (56, ((TempoNote) ((MonoRingtone)s).getNotes ().get (19)).getVolume ());
	}
}
