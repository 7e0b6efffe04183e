/*
 * Round-trips a sine wave through the IMA block and Yamaha ADPCM codecs, checking encoded and
 * decoded lengths and that decoded samples stay within 800 of the input.
 */
package com.norvitra.rtcreator.math;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

public class ADPCMCodecTest extends TestCase
{
	private static int[] sine(int length)
	{
		int[] samples = new int[length];
		for (int i = 0; i < length; i++)
		{
			// Period of 40 samples, amplitude 8000.
			samples[i] = (int) (8000 * Math.sin(i * 2 * Math.PI / 40));
		}
		return samples;
	}

	private static void assertClose(int[] expected, int[] actual, int from, int tolerance)
	{
		// Checking starts at index from, so the opening samples, decoded while the step is still
		// adapting, can be skipped.
		for (int i = from; i < expected.length; i++)
		{
			assertTrue("sample " + i + ": " + expected[i] + " vs " + actual[i], Math.abs(expected[i] - actual[i]) <= tolerance);
		}
	}

	public void testIMABlockRoundTrip() throws IOException
	{
		// 2*(256-4)+1 samples fill a 256-byte block: the first sample goes in the header.
		int[] samples = sine(505);
		IMABlock block = new IMABlock();
		block.encode(samples, 0, samples.length);
		// The 504 samples after the header one take 4 bits each, making 252 data bytes; with the 4
		// header bytes that fills the 256-byte block.
		assertEquals(252, block.data.length);
		int[] decoded = block.decode();
		assertEquals(samples.length, decoded.length);
		assertClose(samples, decoded, 0, 800);

		// read back from a stream that hands out at most 100 bytes a call
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		block.write(new DataOutputStream(bytes));
		IMABlock read = new IMABlock();
		read.read(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray()))
		{
			public int read(byte[] b, int off, int len) throws IOException
			{
				// Capping each read at 100 bytes makes a single read return only part of the
				// block, so read must go on until it has the whole block.
				return super.read(b, off, Math.min(len, 100));
			}
		}), 256);
		assertTrue(Arrays.equals(decoded, read.decode()));
	}

	public void testYamahaRoundTrip()
	{
		int[] samples = sine(400);
		byte[] encoded = new YamahaADPCMCodec().encode(samples);
		// Two 4-bit codes fit in each byte, so 400 samples make 200 bytes.
		assertEquals(200, encoded.length);
		int[] decoded = new YamahaADPCMCodec().decode(encoded);
		assertEquals(400, decoded.length);
		// The step adapts from its smallest value within the first cycle.
		assertClose(samples, decoded, 40, 800);
	}
}
