/*
 * Checks that Ringtone.openRingtone reports the right sampling rate for six WAV files, from 8000
 * to 48000 Hz. Each file is named after the rate it is expected to hold. The paths are relative,
 * so they resolve against the working directory.
 */
package com.norvitra.rtcreator;

import java.io.IOException;

import junit.framework.TestCase;

public class RingtoneTest extends TestCase {
	
	public void testOpenRingtoneSamplingRate() throws RingtoneParseException, IOException {
		assertEquals(8000, Ringtone.openRingtone("wave/air_cutted_8000Hz.wav").getSamplingRate());
		assertEquals(11025, Ringtone.openRingtone("wave/air_cutted_11025Hz.wav").getSamplingRate());
		assertEquals(16000, Ringtone.openRingtone("wave/air_cutted_16000Hz.wav").getSamplingRate());
		assertEquals(22050, Ringtone.openRingtone("wave/air_cutted_22050Hz.wav").getSamplingRate());
		assertEquals(44100, Ringtone.openRingtone("wave/air_cutted_44100Hz.wav").getSamplingRate());
		assertEquals(48000, Ringtone.openRingtone("wave/air_cutted_48000Hz.wav").getSamplingRate());
	}

}
