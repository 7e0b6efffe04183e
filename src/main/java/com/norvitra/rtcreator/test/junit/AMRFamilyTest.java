/*
 * Opens AMR narrowband and wideband files and checks each reported bitrate against an expected
 * value.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.Ringtone;

import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class AMRFamilyTest extends TestCase {

	public static void main(String[] args) {
		TestRunner.run(AMRFamilyTest.class);
	}

	public void testBitrate() throws IOException {
		// Name and bitrate arrays are parallel: index i of each names one file and its expected
		// value, so reordering one array without the other breaks the test.
		String[] amrNBNames = {"concat.amr", "mr475.amr", "mr515.amr", 
				   "mr59.amr", "mr67.amr", "mr74.amr", "mr795.amr", 
					   "mr102.amr", "mr122.amr"};

		String[] amrWBNames = {"concat.awb", "660.awb", "885.awb",
				"1265.awb", "1425.awb", "1585.awb", "1825.awb", "1985.awb",
				"2305.awb", "2385.awb"};

		double amrNBBitrates[] = {8.147, 4.75, 5.15, 5.9, 6.7, 7.4, 7.95, 10.2, 12.2};
		double amrWBBitrates[] = {19.778, 6.6, 8.85, 12.65, 14.25, 
				15.85, 18.25, 19.85, 23.05, 23.85};

		Ringtone rt;

		for (int i = 0; i < amrNBNames.length; i++) {
			rt = Ringtone.openRingtone("amrnb/" + amrNBNames[i]);
			// Compared with ==, so the returned double must equal the listed literal exactly.
			assertTrue (rt.getBitrate() == amrNBBitrates[i]);
		}

		for (int i = 0; i < amrWBNames.length; i++) {
			rt = Ringtone.openRingtone("amrwb/" + amrWBNames[i]);
			assertTrue (rt.getBitrate() == amrWBBitrates[i]);
		}
	}
}
