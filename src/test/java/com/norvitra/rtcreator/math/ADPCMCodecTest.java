package com.norvitra.rtcreator.math;

import junit.framework.TestCase;

public class ADPCMCodecTest extends TestCase
{
	private static int[] sine(int length)
	{
		int[] samples = new int[length];
		for (int i = 0; i < length; i++)
		{
			samples[i] = (int) (8000 * Math.sin(i * 2 * Math.PI / 40));
		}
		return samples;
	}

	private static void assertClose(int[] expected, int[] actual, int from, int tolerance)
	{
		for (int i = from; i < expected.length; i++)
		{
			assertTrue("sample " + i + ": " + expected[i] + " vs " + actual[i], Math.abs(expected[i] - actual[i]) <= tolerance);
		}
	}

	public void testIMABlockRoundTrip()
	{
		// 2*(256-4)+1 samples fill a 256-byte block: the first sample goes in the header.
		int[] samples = sine(505);
		IMABlock block = new IMABlock();
		block.encode(samples, 0, samples.length);
		assertEquals(252, block.data.length);
		int[] decoded = block.decode();
		assertEquals(samples.length, decoded.length);
		assertClose(samples, decoded, 0, 800);
	}

	public void testYamahaRoundTrip()
	{
		int[] samples = sine(400);
		byte[] encoded = new YamahaADPCMCodec().encode(samples);
		assertEquals(200, encoded.length);
		int[] decoded = new YamahaADPCMCodec().decode(encoded);
		assertEquals(400, decoded.length);
		// The step adapts from its smallest value within the first cycle.
		assertClose(samples, decoded, 40, 800);
	}
}
