package com.norvitra.rtcreator.math;

/**
 * Yamaha 4-bit ADPCM for 16-bit samples: two samples per byte, the first in the low nibble.
 * Each call starts from a zero predictor and the smallest step.
 */
public class YamahaADPCMCodec implements Codec
{
	private static final int[] StepScaleTable = { 230, 230, 230, 230, 307, 409, 512, 614 };

	private int predictor;

	private int step;

	public int[] decode(byte[] data)
	{
		reset();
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
		reset();
		byte[] bytes = new byte[(data.length + 1) / 2];
		for (int i = 0; i < data.length; i++)
		{
			int diff = data[i] - predictor;
			int code = diff < 0 ? 8 : 0;
			// The nearest of the magnitudes step*(2m+1)/8.
			code |= Math.min(7, Math.abs(diff) * 4 / step);
			decodeNibble(code);
			bytes[i / 2] |= code << (4 * (i % 2));
		}
		return bytes;
	}

	private void reset()
	{
		predictor = 0;
		step = 127;
	}

	private int decodeNibble(int code)
	{
		int diff = step * (2 * (code & 7) + 1) / 8;
		predictor += (code & 8) != 0 ? -diff : diff;
		predictor = Math.max(-32768, Math.min(32767, predictor));
		step = Math.max(127, Math.min(24576, step * StepScaleTable[code & 7] >> 8));
		return predictor;
	}
}
