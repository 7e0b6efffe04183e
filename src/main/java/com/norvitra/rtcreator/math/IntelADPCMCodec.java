/*
 * Codes IMA ADPCM one sample at a time: encodeSample turns the difference from the running
 * predictor into a sign bit and three magnitude bits, then replays that code through decodeNibble,
 * so encoder and decoder keep the same predictor and step index.
 */
package com.norvitra.rtcreator.math;

/**
 * IMA (Intel/DVI) 4-bit ADPCM, starting from the given predictor and step index.
 */
public class IntelADPCMCodec extends ADPCMCodec
{
	/**
	 * Step-index change per code; both sign halves match, and larger magnitudes grow the step.
	 */
	private static final int[] IndexTable = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };

	public static int[] StepSizeTable = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34,
		37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279,
		307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552,
		1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132,
		7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086,
		29794, 32767 };

	private int predictor;

	private int stepIndex;

	public IntelADPCMCodec(int initialSample, int stepIndex)
	{
		this.predictor = initialSample;
		// Must be a valid StepSizeTable index, because it is read before any clamping.
		this.stepIndex = stepIndex;
	}

	protected int encodeSample(int sample)
	{
		int step = StepSizeTable[stepIndex];
		int diff = sample - predictor;
		int code = 0;
		if (diff < 0)
		{
			code = 8;
			diff = -diff;
		}
		for (int bit = 4; bit > 0; bit >>= 1)
		{
			if (diff >= step)
			{
				code |= bit;
				diff -= step;
			}
			step >>= 1;
		}
		// Example: predictor 0, index 0, sample 10 gives code 6, which decodes to 0+7+3=10.
		decodeNibble(code);
		return code;
	}

	protected int decodeNibble(int code)
	{
		int step = StepSizeTable[stepIndex];
		int diff = step >> 3;
		if ((code & 4) != 0)
			diff += step;
		if ((code & 2) != 0)
			diff += step >> 1;
		if ((code & 1) != 0)
			diff += step >> 2;
		predictor += (code & 8) != 0 ? -diff : diff;
		predictor = Math.max(-32768, Math.min(32767, predictor));
		stepIndex = Math.max(0, Math.min(StepSizeTable.length - 1, stepIndex + IndexTable[code]));
		return predictor;
	}
}
