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

		Wave up = wave.resample(16000);
		assertEquals(16000, up.getSamplingRate());
		assertEquals(200, up.getLength());
		assertEquals(50, up.getChannel(0).getSample(1));
		assertEquals(9900, up.getChannel(0).getSample(199));
		assertEquals(8000, wave.getSamplingRate());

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
}
