package com.norvitra.rtcreator.math;

/**
 * 4-bit ADPCM for 16-bit samples: two samples per byte, the first in the low nibble. The
 * subclass codes one sample at a time and keeps its state from one call to the next.
 */
public abstract class ADPCMCodec implements Codec
{
	public int[] decode(byte[] data)
	{
		int[] samples = new int[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			samples[2 * i] = decodeNibble(data[i] & 0x0F);
			samples[2 * i + 1] = decodeNibble((data[i] >> 4) & 0x0F);
		}
		return samples;
	}

	/**
	 * An odd last sample is paired with a zero nibble.
	 */
	public byte[] encode(int[] data)
	{
		byte[] bytes = new byte[(data.length + 1) / 2];
		for (int i = 0; i < data.length; i++)
		{
			bytes[i / 2] |= encodeSample(data[i]) << (4 * (i % 2));
		}
		return bytes;
	}

	/**
	 * Returns the code of the sample, moving the state on as decoding the code does.
	 */
	protected abstract int encodeSample(int sample);

	/**
	 * Returns the sample of the code and moves the state on.
	 */
	protected abstract int decodeNibble(int code);
}
