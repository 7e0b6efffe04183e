/*
 * Opens each AU file with the format given explicitly, then asks for its bytes as plain AU, A-law,
 * μ-law and G726 at 32; it passes if nothing throws.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.Ringtone;

import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class AUTest extends TestCase {
	/**
	 * Reused across loop iterations.
	 */
	Ringtone rt = null;
	final String dir        = "au/";
	final String[] names    = {
							  "Press2ToRecordAgain",
							  "Press3ToGoBackToMainMenu",
							 };

	public static void main(String[] args) {
		TestRunner.run(AUTest.class);
	}

	public void testOpen() throws IOException {
		for (int i=0; i<names.length; i++) {
			rt = Ringtone.openRingtone("AU", dir + names[i] + ".au");
			rt.getRingtoneBytes ("AU");
			rt.getRingtoneBytes ("AU ALAW");
			rt.getRingtoneBytes ("AU ULAW");
			rt.getRingtoneBytes ("AU G726 32");
		}
	}
}
