/*
 * Checks Wave.resample and applyFilter, which return new waves and leave the source's rate and
 * samples as they were. Also checks PCMRingtone's song volume, which rescales the stored wave's
 * channels, and its time limit.
 */
package com.norvitra.rtcreator;

import com.norvitra.rtcreator.sound.filtering.Filter;

import junit.framework.TestCase;

public class WaveTest extends TestCase
{
	public void testResampleAndFilter()
	{
		int[] ramp = new int[100];
		for (int i = 0; i < ramp.length; i++)
		{
			ramp[i] = i * 100;
		}
		Wave wave = new Wave(new WaveChannel(8000, 16, ramp));

		// Doubling the rate from 8000 to 16000 doubles the length to 200; sample 1 falls halfway
		// between 0 and 100, giving 50, and the last sample holds the final 9900.
		Wave up = wave.resample(16000);
		assertEquals(16000, up.getSamplingRate());
		assertEquals(200, up.getLength());
		assertEquals(50, up.getChannel(0).getSample(1));
		assertEquals(9900, up.getChannel(0).getSample(199));
		assertEquals(8000, wave.getSamplingRate());

		// The filter gets one channel's samples and returns the new array; here it negates each
		// value, so sample 3, which is 300, becomes -300.
		Wave inverted = wave.applyFilter(new Filter()
		{
			public int[] filter(int[] samples)
			{
				int[] result = new int[samples.length];
				for (int i = 0; i < samples.length; i++)
				{
					result[i] = -samples[i];
				}
				return result;
			}
		});
		assertEquals(-300, inverted.getChannel(0).getSample(3));
		assertEquals(16, inverted.getBitsPerSample());
		assertEquals(300, wave.getChannel(0).getSample(3));
	}

	public void testSongVolumeKeepsBalance()
	{
		PCMRingtone stereo = new PCMRingtone();
		stereo.setWave(new Wave(new WaveChannel[] {new WaveChannel(8000, 16, new int[] {10000, -10000}),
				new WaveChannel(8000, 16, new int[] {5000, -5000})}));
		// -50% halves both channels by one factor: left 10000 goes to about 5000, and the
		// left-to-right ratio of 2 is kept.
		stereo.setSongVolume("-50%");
		int left = stereo.getWave().getChannel(0).getSample(0);
		int right = stereo.getWave().getChannel(1).getSample(0);
		assertEquals(5000, left, 200);
		assertEquals(2.0, (double) left / right, 0.1);

		// a quiet channel, its peak below 1/256 of full scale, is raised, not silenced
		PCMRingtone quiet = new PCMRingtone();
		quiet.setWave(new Wave(new WaveChannel(8000, 16, new int[] {200, -100})));
		// Here +20 scales the channel by 20: 200 becomes 4000 and -100 becomes -2000.
		quiet.setSongVolume("+20");
		assertEquals(4000, quiet.getWave().getChannel(0).getSample(0));
		assertEquals(-2000, quiet.getWave().getChannel(0).getSample(1));
	}

	public void testTimeLimitPastTheEndIsEmpty()
	{
		PCMRingtone ringtone = new PCMRingtone();
		ringtone.setWave(new Wave(new WaveChannel(8000, 16, new int[800])));
		// The 800 samples last 100 ms at 8000 Hz, so a window starting far past them leaves an
		// empty wave.
		assertEquals(0, ((PCMRingtone) ringtone.limitTime(2000, 5000)).getWave().getLength());
	}
}
