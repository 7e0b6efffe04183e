/*
 * Exercises AACConverter, which takes a PCMRingtone and an option string of space-separated tokens
 * and returns encoded bytes. The tests cover raw AAC, 3GP and MPEG-4 containers, ID3 tag options
 * and sample-rate tokens. Where output is checked, it is reopened with Ringtone.openRingtone and
 * decoded to PCM. It is then compared sample for sample with a reference file, or its header and
 * tags are inspected directly.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.codecs.AACConverter;
import com.norvitra.rtcreator.codecs.PCMConverter;
import com.norvitra.rtcreator.sound.aac.AACMP4Ringtone;
import com.norvitra.rtcreator.sound.aac.ADTSFrameHeader;
import com.norvitra.rtcreator.sound.mp3.ID3TagHandler;

import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.TestCase;

public class AACConverterTest extends TestCase {

	/**
	 * True only if both have the same channel count and every channel's sample array matches
	 * element by element; with no tolerance, the decoded output must equal the reference exactly.
	 */
	private boolean pcmRingtonesEquals(PCMRingtone wave1, PCMRingtone wave2) {
		if (wave1.getChannelCount() != wave2.getChannelCount()) return false;
		for (int i = 0; i < wave1.getChannelCount(); i++) {
			if (!Arrays.equals(wave1.getChannel(i).getSamples(), wave2.getChannel(i).getSamples())) return false;
		}
		return true;
	}

	/**
	 * Encodes the WAV at 64 and 44100 Hz, decodes the bytes, and compares them with the decoded
	 * reference file encoded the same way.
	 */
	public void testConvert() {
		try {
			PCMRingtone waveSource1 = (PCMRingtone) Ringtone.openRingtone("wave/air.wav");
			PCMRingtone aacOut = (PCMRingtone) Ringtone.openRingtone("aac/air_64k44100.aac");
			AACConverter converter = new AACConverter();
			byte[] outBytes = converter.convert(waveSource1, "AAC 64 FREQUENCY-44100");
			PCMRingtone aacIn = (PCMRingtone) Ringtone.openRingtone(outBytes);
			Assert.assertTrue(pcmRingtonesEquals(aacIn, aacOut));
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Only checks that encoding into a 3GP container does not throw.
	 */
	public void testConvertTo3GP() {
		try {
			PCMRingtone waveSource1 = (PCMRingtone) Ringtone.openRingtone("wave/air.wav");
			new AACConverter().convert(waveSource1, "AAC 64 FREQUENCY-44100 3GP_CONTAINER");
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	public void testConvertToMP4() {
		try {
			PCMRingtone waveSource1 = (PCMRingtone) Ringtone.openRingtone("wave/air.wav");
			PCMRingtone aacIn = (PCMRingtone) Ringtone.openRingtone("mp4/aac/air_64k44100.mp4");
			byte[] outBytes = new AACConverter().convert(waveSource1, "AAC 64 FREQUENCY-44100 MPEG4_CONTAINER");
			PCMRingtone pcmRt = (PCMRingtone) Ringtone.openRingtone(outBytes);
			// Output must be recognised as AAC in MP4 and also decode to the reference samples.
			assertTrue(AACMP4Ringtone.accepts(outBytes));
			assertTrue(pcmRingtonesEquals(pcmRt, aacIn));
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

    /**
     * Only checks that this particular WAV input encodes into MPEG-4 without throwing.
     */
    public void testUsingMetainformationForMP4() {
        try {
            PCMRingtone waveSource1 = (PCMRingtone) Ringtone.openRingtone("wave/problematic/davidbowie_soundandvision_cutted.wav");
            new AACConverter().convert(waveSource1, "AAC 64 FREQUENCY-44100 MPEG4_CONTAINER");
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

	
	/**
	 * The asserts fix the option rules: with no tag token, both ID3 versions are written.
	 * "ID3V2-TAG" leaves only the first version, and "ID3V1-TAG" leaves only the second. Giving
	 * both tokens leaves neither, so each token removes the tag it names.
	 */
	public void testID3Tags() {
		try {
			PCMRingtone waveSource1 = (PCMRingtone) Ringtone.openRingtone("aac/1.aac");
			byte[] outBytes;
			AACConverter converter = new AACConverter();
			outBytes = converter.convert(waveSource1, "AAC ID3V2-TAG");
			assertTrue(hasID3TagFirstVersion(outBytes));
			assertFalse(hasID3TagSecondVersion(outBytes));
			outBytes = converter.convert(waveSource1, "AAC ID3V1-TAG");
			assertFalse(hasID3TagFirstVersion(outBytes));
			assertTrue(hasID3TagSecondVersion(outBytes));
			outBytes = converter.convert(waveSource1, "AAC");
			assertTrue(hasID3TagFirstVersion(outBytes));
			assertTrue(hasID3TagSecondVersion(outBytes));
			outBytes = converter.convert(waveSource1, "AAC ID3V1-TAG ID3V2-TAG");
			assertFalse(hasID3TagFirstVersion(outBytes));
			assertFalse(hasID3TagSecondVersion(outBytes));
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * A 4000 Hz request must come back with a different rate in the ADTS header. Each rate from
	 * 8000 to 48000 must round-trip exactly.
	 */
	public void testConvertFrequency_4000() {
		assertFalse(testConvertUsingFrequency(" FREQUENCY-4000"));
	}
	
	public void testConvertFrequency_8000() {
		assertTrue(testConvertUsingFrequency(" FREQUENCY-8000"));
	}

	public void testConvertFrequency_11025() {
		assertTrue(testConvertUsingFrequency(" FREQUENCY-11025"));
	}
	public void testConvertFrequency_16000() {
		assertTrue(testConvertUsingFrequency(" FREQUENCY-16000"));
	}
	public void testConvertFrequency_22050() {
		assertTrue(testConvertUsingFrequency(" FREQUENCY-22050"));
	}
	public void testConvertFrequency_44100() {
		assertTrue(testConvertUsingFrequency(" FREQUENCY-44100"));
	}
	public void testConvertFrequency_48000() {
		assertTrue(testConvertUsingFrequency(" FREQUENCY-48000"));
	}
	


	/**
	 * Both tag tokens are added so that no ID3 tag is written (as testID3Tags shows), so the first
	 * ADTS header sits at offset 0 where calcSamplingRate reads it. For example, "
	 * FREQUENCY-22050" must give 22050 from both the option parse and the header. Exceptions
	 * become an Error, so the calling test errors out instead of getting false.
	 */
	private boolean testConvertUsingFrequency(String frequencyOption) {
		int sampleRate = PCMConverter.getSampleRateFromString(frequencyOption);
		try {
			PCMRingtone waveSource1 = (PCMRingtone) Ringtone.openRingtone("wave/air.wav");
			byte[] outBytes;
			AACConverter converter = new AACConverter();
			outBytes = converter.convert(waveSource1, "AAC" + frequencyOption + " ID3V1-TAG" + " ID3V2-TAG");
			return sampleRate == ADTSFrameHeader.calcSamplingRate(outBytes, 0); 
		} catch (Exception e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}

	private boolean hasID3TagFirstVersion(byte[] aac) {
		ID3TagHandler tagHandler = new ID3TagHandler();
		return tagHandler.hasID3TagFirstVersion(aac);
		
	}
	/**
	 * The handler returns an int, where -1 means no tag of this version was found.
	 */
	private boolean hasID3TagSecondVersion(byte[] aac) {
		ID3TagHandler tagHandler = new ID3TagHandler();
		return tagHandler.hasID3TagSecondVersion(aac) != -1;
	}
}
