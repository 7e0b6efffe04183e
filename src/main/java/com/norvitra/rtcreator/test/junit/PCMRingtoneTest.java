/*
 * Checks PCMRingtone editing: appending one sound to another, loop counts, fade-in and fade
 * effects, and the bitrate Ringtone reports for several encoded files. Results are compared
 * against reference files, fixed sample values, or lengths derived from the input.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.tempfiles.TempFiles;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Ringtone;

import java.io.IOException;
import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Tests PCM Ringtone functionality.
 */

public class PCMRingtoneTest extends TestCase
{
	public static void main(String[] args)
	{
		junit.textui.TestRunner.run(PCMRingtoneTest.class);
	}

	public void testAppend()
	{
		checkAppendFiles("wave/air.wav", "wave/shortbeepMono.wav",
				"wave/shortbeepMono_APPEND_air.wav");
	};

	public void testAppendDifferentFreqence()
	{
		checkAppendFiles("wave/air.wav", "wave/shortbeepMono_8KHz_8bit.wav",
				"wave/shortbeepMono_8KHz_8bit_APPEND_air.wav");
	};

	/**
	 * The parameter order differs from the call: the second argument is the ringtone append is
	 * called on, and the first is passed to it. Header fields, duration and every channel's
	 * samples must match the reference file, and the duration must equal the sum of both parts.
	 */
	public void checkAppendFiles(String s2, String soriginal, String sappended)
	{
		try
		{
			PCMRingtone r2 = (PCMRingtone) Ringtone.openRingtone(s2);
			PCMRingtone roriginal = (PCMRingtone) Ringtone
					.openRingtone(soriginal);
			PCMRingtone rappended = (PCMRingtone) Ringtone
					.openRingtone(sappended);

			PCMRingtone c = (PCMRingtone) roriginal.append(r2);

			TempFiles.getTempFileName();
			TempFiles.getTempFileName();

			// test equality of header information and duration
			Assert.assertEquals(rappended.getBitsPerSample(), c
					.getBitsPerSample());
			Assert.assertEquals(rappended.getChannelCount(), c.getChannelCount());
			Assert.assertEquals(rappended.getDuration(), c.getDuration());

			Assert.assertEquals(c.getDuration(), r2.getDuration()
					+ roriginal.getDuration());
			// test samples of both waves are equal...
			for (int i = 0; i < c.getChannelCount(); i++)
			{
				Assert.assertTrue(Arrays.equals(rappended.getChannel(i)
						.getSamples(), c.getChannel(i).getSamples()));
			}
		}
		catch (IOException e)
		{
			// An IOException fails the test after printing its trace instead of propagating.
			e.printStackTrace();
			Assert.fail();
		}
	};

	public void testCalculatingBitrate()
	{
		try
		{
			// Tolerances differ per file, and the MIDI, WAVE and NOKIA samples are expected to
			// report -1.
			assertEquals(92.0, (Ringtone.openRingtone("aac/1.aac")).getBitrate(),
					0.1);
			assertEquals(126.0, (Ringtone.openRingtone("mp4/aac/air.m4a"))
					.getBitrate(), 1.);
			assertEquals(-1., (Ringtone.openRingtone("midi/axel.mid"))
					.getBitrate(), .001);
			assertEquals(-1., (Ringtone.openRingtone("wave/chimes.wav"))
					.getBitrate(), .001);
			assertEquals(-1., (Ringtone.openRingtone("nokia/aha.nokia"))
					.getBitrate(), .001);
			assertEquals(32., (Ringtone.openRingtone("mp3/V50.mp3"))
					.getBitrate(), .1);
			assertEquals(5.15, (Ringtone.openRingtone("amrnb/mr515.amr"))
					.getBitrate(), .001);
			assertEquals(23.05, Ringtone.openRingtone("amrwb/2305.awb")
					.getBitrate(), .001);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Assert.fail();
		}

	}

	public void testSetLoopCount() throws IOException
	{
		PCMRingtone r;

		r = (PCMRingtone) Ringtone
				.openRingtone("wave/shortbeepMono_8KHz_8bit.wav");
		// Loop counts compound on the current wave. From length L, setLoopCount(3) gives 4L, then
		// setLoopCount(4) gives 5 × 4L = 20L, and setLoopCount(-1) leaves the length unchanged.
		int old_length = r.getWave().getLength();
		r.setLoopCount(3);
		Assert.assertEquals(r.getWave().getLength(), old_length * 4);
		old_length = r.getWave().getLength();
		r.setLoopCount(4);
		Assert.assertEquals(r.getWave().getLength(), old_length * 5);
		old_length = r.getWave().getLength();
		r.setLoopCount(-1);
		Assert.assertEquals(r.getWave().getLength(), old_length);
	};

	public void testFadeIn() throws IOException
	{
		Ringtone r = Ringtone.openRingtone("mp3/gorillaz-kids_with_guns.mp3");
		// These calls only require that no exception is thrown, including the 145000 fade.
		r.fadeIn(5000);
		r.fadeIn(145000);

		r = Ringtone.openRingtone("wave/77210.wav");
		// The faded ringtone returned by fadeIn is kept here. Sample 0 of channel 0 must be 0, and
		// sample 110492 must be 77.
		r = r.fadeIn(14000);

		assertEquals(0, ((PCMRingtone) r).getWave().getChannel(0).getSample(0));

		assertEquals(77, ((PCMRingtone) r).getWave().getChannel(0).getSample(
				110492));
	};


	public void testOverlappedFadeEffects() throws IOException
	{
		Ringtone r1, r2, r3;
		r1 = Ringtone.openRingtone("mp3/air.mp3");

		// fadeIn and fade are applied in both orders to the same source. Channel 0 must have equal
		// length, and each sample may differ by at most 1.
		r2 = r1.fadeIn(3000).fade(5000);
		r3 = r1.fade(5000).fadeIn(3000);
		// check whether r2 equals r3
		
		assertTrue(((PCMRingtone) r2).getWave().getChannel(0).getSamples().length == ((PCMRingtone) r3).getWave().getChannel(0).getSamples().length);
		for(int i=0; i< ((PCMRingtone) r2).getWave().getChannel(0).getSamples().length; i++)
			assertTrue(Math.abs(((PCMRingtone) r2).getWave().getChannel(0).getSamples()[i] - 
					((PCMRingtone) r3).getWave().getChannel(0).getSamples()[i]) <= 1);
	}

}
