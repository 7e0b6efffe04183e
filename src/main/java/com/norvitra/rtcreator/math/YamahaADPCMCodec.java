package com.norvitra.rtcreator.math;

/**
 * Yamaha 4-bit ADPCM. A new codec starts from a zero predictor and the smallest step.
 */
public class YamahaADPCMCodec extends ADPCMCodec
{
	private static final int[] StepScaleTable = { 230, 230, 230, 230, 307, 409, 512, 614 };

	private int predictor;

	private int step = 127;

	/**
	 * The code of the nearest of the magnitudes step*(2m+1)/8.
	 */
	protected int encodeSample(int sample)
	{
		int diff = sample - predictor;
		int code = (diff < 0 ? 8 : 0) | Math.min(7, Math.abs(diff) * 4 / step);
		decodeNibble(code);
		return code;
	}

	protected int decodeNibble(int code)
	{
		int diff = step * (2 * (code & 7) + 1) / 8;
		predictor += (code & 8) != 0 ? -diff : diff;
		predictor = Math.max(-32768, Math.min(32767, predictor));
		step = Math.max(127, Math.min(24576, step * StepScaleTable[code & 7] >> 8));
		return predictor;
	}
}
