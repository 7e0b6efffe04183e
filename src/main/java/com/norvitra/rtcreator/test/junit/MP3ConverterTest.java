/*
 * Tests MP3Converter by encoding PCM ringtones from fixtures with option strings and reopening the
 * resulting bytes. testConvert compares decoded samples with a stored reference MP3. testID3Tags
 * checks which ID3 tags each tag option leaves in the output. The frequency tests compare the rate
 * named in the option with the rate of the reopened file. Exceptions in the tag and convert tests
 * become plain failures, while testConvertUsingFrequency rethrows them as Error.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.codecs.MP3Converter;
import com.norvitra.rtcreator.codecs.PCMConverter;
import com.norvitra.rtcreator.sound.mp3.ID3TagHandler;

import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.TestCase;

public class MP3ConverterTest extends TestCase {

	/**
	 * Compares two pcm ringtones
	 * @param ringtone1
	 * @param ringtone2
	 * @return true, if both are equals
	 */
	public boolean pcmRingtonesEquals(PCMRingtone ringtone1, PCMRingtone ringtone2)
	{
		// Channel counts are checked first so that getChannel(i) is valid on both sides. Channels
		// are then compared by exact array equality, so a single differing sample gives false.
		if (ringtone1.getChannelCount() != ringtone2.getChannelCount()) {
			return false;
		}
		for (int i = 0; i < ringtone1.getChannelCount(); i++) {
			if (!Arrays.equals(ringtone1.getChannel(i).getSamples(), ringtone2.getChannel(i).getSamples())) {
				return false;
			}
		}
		return true;
	}
	
	
	
	
	public void testConvert()
	{
		try 
		{
			
			String originalPCM = "wave/air.wav";
			String destinationMp3 = "mp3/air_128k44100.mp3";
		
            // The casts throw if a fixture opens as something other than a PCMRingtone; the catch
            // below turns that into a failure.
            PCMRingtone pcmRingtone = (PCMRingtone) Ringtone.openRingtone(originalPCM);
            
            PCMRingtone mp3PCMRingtone = (PCMRingtone) Ringtone.openRingtone(destinationMp3);
            
            MP3Converter mp3Converter = new MP3Converter();
            
            byte[] destinationMp3Bytes = mp3Converter.convert(pcmRingtone, "MP3 128 FREQUENCY-44100");
                                                                          
            
            PCMRingtone convertedRingtone = (PCMRingtone) Ringtone.openRingtone(destinationMp3Bytes);
            
            
            
            
            
            // The fresh encoding, once decoded, must reproduce the reference file's samples
            // exactly.
            Assert.assertTrue(pcmRingtonesEquals(convertedRingtone, mp3PCMRingtone));
			
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	
	/**
	 * Tests if the ID3 one and two tags of the converted file match
	 * what was selected on the options
	 */
	public void testID3Tags()
	{
		try 
		{
			
			String originalPCM = "mp3/ding.mp3";
			
		
            PCMRingtone pcmRingtone = (PCMRingtone) Ringtone.openRingtone(originalPCM);
            
            MP3Converter mp3Converter = new MP3Converter();
            
            // As asserted, naming a tag option leaves that tag out. ID3V2-TAG keeps only v1,
            // ID3V1-TAG keeps only v2, no option keeps both, and naming both removes both.
            byte[] destinationMp3Bytes = mp3Converter.convert(pcmRingtone, "MP3 ID3V2-TAG");
            assertTrue(hasID3TagFirstVersion(destinationMp3Bytes));
            assertFalse(hasID3TagSecondVersion(destinationMp3Bytes));

            destinationMp3Bytes = mp3Converter.convert(pcmRingtone, "MP3 ID3V1-TAG");
            assertFalse(hasID3TagFirstVersion(destinationMp3Bytes));
            assertTrue(hasID3TagSecondVersion(destinationMp3Bytes));       

            
            destinationMp3Bytes = mp3Converter.convert(pcmRingtone, "MP3");
            assertTrue(hasID3TagFirstVersion(destinationMp3Bytes));
            assertTrue(hasID3TagSecondVersion(destinationMp3Bytes));
            
            destinationMp3Bytes = mp3Converter.convert(pcmRingtone, "MP3 ID3V1-TAG ID3V2-TAG");
            assertFalse(hasID3TagFirstVersion(destinationMp3Bytes));
            assertFalse(hasID3TagSecondVersion(destinationMp3Bytes));      
            
            
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		
	}
	
	
	public void testConvertFrequency_4000()
	{
		
		// 4000 Hz is expected not to come back as the sampling rate of the reopened file.
		assertFalse(testConvertUsingFrequency(" FREQUENCY-4000"));
		
	}
	
	public void testConvertFrequency_8000()
	{
		assertTrue(testConvertUsingFrequency(" FREQUENCY-8000"));
	}
	
	public void testConvertFrequency_11025()
	{
		assertTrue(testConvertUsingFrequency(" FREQUENCY-11025"));
	}
	
	public void testConvertFrequency_16000()
	{
		assertTrue(testConvertUsingFrequency(" FREQUENCY-16000"));
	}
	
	public void testConvertFrequency_22050()
	{
		assertTrue(testConvertUsingFrequency(" FREQUENCY-22050"));
	}
	
	public void testConvertFrequency_44100()
	{
		assertTrue(testConvertUsingFrequency(" FREQUENCY-44100"));
	}
	
	
	public void testConvertFrequency_48000()
	{
		assertTrue(testConvertUsingFrequency(" FREQUENCY-48000"));
	}
	
	private boolean testConvertUsingFrequency(String option)
	{
		// The rate is parsed from the same option string. The leading space in each option makes
		// "MP3" + option read, for example, "MP3 FREQUENCY-8000".
		int frequencyValue =  PCMConverter.getSampleRateFromString(option); 
		try 
		{
			
			String originalPCM = "wave/air.wav";
		
            PCMRingtone pcmRingtone = (PCMRingtone) Ringtone.openRingtone(originalPCM);
            
            MP3Converter mp3Converter = new MP3Converter();
            
            byte[] destinationMp3Bytes = mp3Converter.convert(pcmRingtone,
            														"MP3" + option);
            Ringtone resultRingtone = Ringtone.openRingtone(destinationMp3Bytes);
            
            return (frequencyValue == resultRingtone.getSamplingRate());
			
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing as Error makes the test error out instead of returning a value for the
			// caller's assertion.
			throw new Error(e);
		}
		
	}
	
	
	

    
    /**
     * Uses ID3TagHandler to figure out
     * if the ringtone posses a ID3v1 tag
     * @param ringtoneData
     * @return true, if the ringtone posses ID3v1 tag
     */
    private boolean hasID3TagFirstVersion(byte[] ringtoneData)
    {
    	
    
    	ID3TagHandler tagHandler = new ID3TagHandler();
    	
    	return tagHandler.hasID3TagFirstVersion(ringtoneData);

    }
    
    
    
    /**
     * Uses ID3TagHandler to figure out
     * if the ringtone posses a ID3v2 tag
     * @param ringtoneData
     * @return true, if the ringtone posses ID3v2 tag
     */
    private boolean hasID3TagSecondVersion(byte[] ringtoneData)
    {
    	
    	ID3TagHandler tagHandler = new ID3TagHandler();
    	
    	int dataStart = tagHandler.hasID3TagSecondVersion(ringtoneData);
    	
    	// The handler returns -1 when no v2 tag is found; any other value counts as present.
    	return (dataStart != -1);
    	
    }
    
	

}
