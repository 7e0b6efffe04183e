/*
 * Parses a Motorola sample and checks its note count. It then renders it back to Motorola bytes
 * and confirms the binary parser accepts them, and checks that Motorola and Nokia files of the
 * same tune parse to equal note counts.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.codecs.MotorolaBinaryParser;

import java.io.IOException;

import junit.framework.TestCase;

/**
 * <p>A class for testing method's functionality.</p>
 */
public class MotorolaTest extends TestCase {

	/**
	 * Runner of the test.
	 */
	public static void main (String[] args) {
		junit.textui.TestRunner.run (MotorolaTest.class);
	}

	public void testNumberOfNotes () throws IOException {
		Ringtone crm = Ringtone.openRingtone ("MOTOROLA", "motorola/specTest.mot");
		assertEquals  (((MonoRingtone)crm).getNotes ().size (), 35);

		// The round trip passes if MotorolaBinaryParser.accepts returns true for the rendered
		// bytes. No other property of the output is checked.
		byte[] out = crm.getRingtoneBytes ("MOTOROLA");
		assertEquals (new MotorolaBinaryParser ().accepts(out), true);
		
		// Verify number of notes from an equal Motorola/Nokia ringtone
		Ringtone aha1 = Ringtone.openRingtone ("motorola/aha.mot");
		Ringtone aha2 = Ringtone.openRingtone ("nokia/aha.nokia");
		assertEquals  (((MonoRingtone)aha1).getNotes ().size (), ((MonoRingtone)aha2).getNotes ().size ());
	}
}
