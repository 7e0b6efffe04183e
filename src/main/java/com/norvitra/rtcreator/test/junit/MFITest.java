/*
 * Opens three MFi fixtures and checks through testBlock that each parses as a PolyRingtone with a
 * non-empty PCM score. The first sample block must be a Wave with the expected sampling rate and
 * channel-0 sample count.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.Wave;

import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class MFITest extends TestCase
{
    
    public static void main(String[] args)
    {
        TestRunner.run(MFITest.class);
    }
    
    public void testParser() throws IOException{
        Ringtone ringtone = Ringtone.openRingtone("mfi/4Khz_6006.mld");
        // The 4 kHz fixture expects 6172 samples; the 8 kHz file of the same name expects 12344,
        // exactly twice as many.
        testBlock(ringtone,4000,6172);
        
        ringtone = Ringtone.openRingtone("mfi/6006.mld");
        testBlock(ringtone,8000,12344);
        
        ringtone = Ringtone.openRingtone("mfi/Exit Windows.mld");
        testBlock(ringtone,8000,131060);
    }
    
    private void testBlock(Ringtone ringtone,
            int frequency, int sampleCount)
    {
        assertTrue(ringtone instanceof PolyRingtone);
        assertTrue(!(((PolyRingtone) ringtone).getPcmScore().isEmpty()));
        // The cast assumes the first sample data entry is a Wave; otherwise the test fails with
        // ClassCastException.
        assertEquals(((Wave) ((PolyRingtone) ringtone).getPcmScore().getSampleData().get(0)).getSamplingRate(), frequency);
        assertEquals(((Wave) ((PolyRingtone) ringtone).getPcmScore().getSampleData().get(0)).getChannel(0).getSamples().length, sampleCount);
    }
}
