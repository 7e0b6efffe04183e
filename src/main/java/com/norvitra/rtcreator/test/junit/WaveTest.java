/*
 * Exercises the wave side of the ringtone library: parsing WAVE and AU files, writing a parsed
 * wave back out, volume, greatest common divisor arithmetic, spline resampling, channel expansion,
 * MP3 bitrate modes and ITU-law encoding. Most tests load sample files by relative path through
 * Ringtone.openRingtone or WaveParser, then either assert on the result or pass simply by
 * finishing without an exception.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.common.MathUtils;
import com.norvitra.rtcreator.Environment;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;
import com.norvitra.rtcreator.codecs.WaveParser;
import com.norvitra.rtcreator.sound.resampling.SplineResampler;
import com.norvitra.rtcreator.sound.wave.WaveFile;
import com.norvitra.rtcreator.sound.wave.WaveWriter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class WaveTest extends TestCase {
    
    public static void main(String[] args) {
        TestRunner.run(WaveTest.class);
    }
    
    public void testParse() throws IOException {
        byte[] data = IOUtils.getFileContents(new File("wave/ding.wav")); 

        WaveParser wp = new WaveParser();
        // The parse result is discarded; this step passes as long as the parser throws no
        // exception on the file.
        wp.parse(data);
        
        // now try built-in ring-tones
        Ringtone.openRingtone("WAVE", "wave/V50.wav");
    }
   
    /**
     * Parses a wave file and converts it back
     */
    public void testTemp() throws IOException {
        byte[] data = IOUtils.getFileContents(new File("wave/ding.wav")); 

        WaveParser wp = new WaveParser();
        WaveFile wave = wp.parseWave(data);
        // The parsed WaveFile is turned into a ringtone in place and then handed to WaveWriter, so
        // the test checks only that the parse-and-write round trip completes without an exception.
        wave.convertToRingtone();

        WaveWriter.convert(wave);
    }
    
    public void testWaveVolume() throws IOException {
        Ringtone r = Ringtone.openRingtone("WAVE", "wave/ding.wav");
        int vol1 = r.getSongVolume();
        // Raising the volume by 200 must leave a larger stored value, so the starting volume needs
        // room above it for that increase.
        r.setSongVolume(vol1+200);
        assertTrue(vol1 < r.getSongVolume());
    }

    public void testGCD() {
    	assertEquals(1, MathUtils.gcd(4, 5));
    	assertEquals(1, MathUtils.gcd(17, 8));
    	assertEquals(8, MathUtils.gcd(120, 65536));
    	assertEquals(1, MathUtils.gcd(15625, 531441));
    	// Worked check: 45276 = 147 * 308 and 3105375 = 147 * 21125, and 308 = 2^2*7*11 shares no
    	// factor with 21125 = 5^3*13^2, so the divisor is 147.
    	assertEquals(147, MathUtils.gcd(45276, 3105375));
    	// 44100 = 2^2*3^2*5^2*7^2 and 48000 = 2^7*3*5^3 share 2^2*3*5^2 = 300.
    	assertEquals(300, MathUtils.gcd(44100, 48000));
    	assertEquals(8000, MathUtils.gcd(48000, 8000));
    	assertEquals(11025, MathUtils.gcd(11025, 44100));
    }
    
    public void testSplineResampling() throws IOException {
        String fname = "wave/turnoff.wav"; 
        int samplingRate = 16000;

        Ringtone r = Ringtone.openRingtone("WAVE", fname);
        r.resample(samplingRate);
        
        splineResample(r, samplingRate);
    }

    /**
     * Resamples only channel 0 of a clone of r with SplineResampler, from the channel's current
     * rate to samplingRate, and wraps that one channel in a new Wave, so the returned ringtone has
     * a single channel.
     */
    private Ringtone splineResample(Ringtone r, int samplingRate) {
        PCMRingtone result = (PCMRingtone) r.clone();
        
        Wave wave = result.getWave(); 
        WaveChannel channel = wave.getChannel(0);

        channel.getSamplingRate();
        SplineResampler splineResampler = new SplineResampler(channel.getSamplingRate(), samplingRate);
        int[] samples = channel.getSamples();
        samples = splineResampler.resampleChannel(samples);
        channel.setSamples(samples);
        channel.setSamplingRate(samplingRate);
        wave = new Wave(channel);
        result.setWave(wave);
        return result;
    }
    
    public void testType() throws IOException {
        String[] files = {"wave/V50.wav", "wave/turnoff.wav", "au/Press3ToGoBackToMainMenu.au"};
        Ringtone[] rt = new Ringtone[files.length];
        
        rt[0] = Ringtone.openRingtone("WAVE", files[0]);
        rt[1] = Ringtone.openRingtone("WAVE", files[1]);
        rt[2] = Ringtone.openRingtone("AU", files[2]);
        
        // all of them are PCM ringtones
        for(int i=0; i < rt.length; i++)
            assertEquals(1, rt[i].getType());
    }
    
    public void testMp3BitrateType() throws IOException {
        String[] params = Environment.getMP3ConverterConfig();
        
        // Stop MP3 if not configured
        if (params[0].equals("")) {
            System.err.println("MP3 Converter is not configured!");
            // Returning here makes the test pass rather than fail when no MP3 converter is set up.
            return;
        }
        
        String file = "wave/ding.wav";
        
        Ringtone r = Ringtone.openRingtone("WAVE", file);
        
        byte[] v1_1 = r.getRingtoneBytes("MP3 64 CBR");
        byte[] v1_2 = r.getRingtoneBytes("MP3 64 ABR");
        byte[] v2_1 =     r.getRingtoneBytes("MP3 64");
        
        // CBR should fully match MP3 64
        assertEquals(v1_1.length, v2_1.length);
        
        // ABR should differ from CBR
        assertTrue(v1_1.length != v1_2.length);
    }    

    /** 
     * Tests to-five channels expanding.
     */
    public void testExpandChannelsToFive() {
    	
    	// prepare two channels here
    	int samples[][] = {{1,2,3}, {3,4,7}, {2,3,5}};

    	WaveChannel waveChannels[] = new WaveChannel[2];
    	for (int i = 0; i < 2; i++) {
    		// Only the first two sample arrays become channels; samples[2] is kept as the expected
    		// content of the added channels.
    		waveChannels[i] = new WaveChannel(0, 0, samples[i]);
    	}

    	// expand now
    	Wave wave = new Wave(waveChannels);
    	waveChannels = wave.expandChannels(5).getChannels();
    	
    	// check
    	for (int i = 0; i < 2; i++)
    		Assert.assertTrue(Arrays.equals(waveChannels[i].getSamples(), samples[i]));

		// The three added channels are expected to hold the element-wise mean of the two source
		// channels: (1+3)/2=2, (2+4)/2=3, (3+7)/2=5, which is samples[2].
		for (int i = 2; i < 5; i++)
			Assert.assertTrue(Arrays.equals(waveChannels[i].getSamples(), samples[2]));
    }
    
    /**
     * Tests to ITU encoded channels 
     */
    public void testITULaw() throws IOException {
    	Ringtone r, result;
    	byte[] buffer;
    	String file = "wave/chimes.wav";
    	
    	r = Ringtone.openRingtone(file);

    	// mono
    	buffer = r.getRingtoneBytes("WAVE ULAW MONO FREQUENCY-11025");
    	// The encoded bytes are reopened without naming a format, and the rate and channel count
    	// read back from the result must match the FREQUENCY and MONO/STEREO parts of the format
    	// string.
    	result = Ringtone.openRingtone(buffer);
    	
    	Assert.assertTrue(result instanceof PCMRingtone);
    	PCMRingtone result1 = (PCMRingtone) result;
    	Assert.assertEquals(result1.getSamplingRate(), 11025);
    	Assert.assertEquals(result1.getChannelCount(), 1);
    	
    	// stereo
    	buffer = r.getRingtoneBytes("WAVE ALAW STEREO FREQUENCY-8000");
    	result = Ringtone.openRingtone(buffer);
    	
    	Assert.assertTrue(result instanceof PCMRingtone);
    	result1 = (PCMRingtone) result;
    	Assert.assertEquals(result1.getSamplingRate(), 8000);
    	Assert.assertEquals(result1.getChannelCount(), 2);
    	
    }
    
}
