/*
 * Checks that WaveParser reports the sampling rate stored in each WAVE file, using six copies of
 * one clip saved at 8000, 11025, 16000, 22050, 44100 and 48000 Hz. One parser instance is reused
 * for all six parses, so the test also expects parse to carry no state from one file into the
 * next.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.codecs.WaveParser;

import java.io.IOException;

import junit.framework.TestCase;

/**
 * Test Wave Parser
 */
public class WaveParserTest extends TestCase {
    
    public void testParseSamplingRate() throws RingtoneParseException, IOException {
        
        WaveParser wp = new WaveParser();
 
        byte[] data = IOUtils.getFileContents("wave/air_cutted_8000Hz.wav");
        PCMRingtone tone = wp.parse(data);
        // JUnit stops at the first failed assertion, so a wrong rate here hides the checks for the
        // higher rates below it.
        assertEquals(8000, tone.getSamplingRate());

        data = IOUtils.getFileContents("wave/air_cutted_11025Hz.wav");
        tone = wp.parse(data);
        assertEquals(11025, tone.getSamplingRate());

        data = IOUtils.getFileContents("wave/air_cutted_16000Hz.wav");
        tone = wp.parse(data);
        assertEquals(16000, tone.getSamplingRate());

        data = IOUtils.getFileContents("wave/air_cutted_22050Hz.wav");
        tone = wp.parse(data);
        assertEquals(22050, tone.getSamplingRate());

        data = IOUtils.getFileContents("wave/air_cutted_44100Hz.wav");
        tone = wp.parse(data);
        assertEquals(44100, tone.getSamplingRate());

        data = IOUtils.getFileContents("wave/air_cutted_48000Hz.wav");
        tone = wp.parse(data);
        assertEquals(48000, tone.getSamplingRate());
        
    }
    
}
