package com.norvitra.rtcreator.sound.resampling;

/**
 * Changes the sampling rate of a channel by linear interpolation between neighbouring samples.
 */
public class LinearResampler
{
	private int fromRate;

	private int toRate;

	public LinearResampler(int fromRate, int toRate)
	{
		this.fromRate = fromRate;
		this.toRate = toRate;
	}

	/**
	 * The result has samples.length * toRate / fromRate samples.
	 */
	public int[] resampleChannel(int[] samples)
	{
		int[] result = new int[(int) ((long) samples.length * toRate / fromRate)];
		for (int i = 0; i < result.length; i++)
		{
			double position = (double) i * fromRate / toRate;
			int index = (int) position;
			int next = Math.min(index + 1, samples.length - 1);
			result[i] = (int) Math.round(samples[index] + (samples[next] - samples[index]) * (position - index));
		}
		return result;
	}
}
