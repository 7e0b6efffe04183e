/*
 * Holds one channel of integer PCM samples with its sampling rate and bit depth, and edits them.
 * The methods that return a new WaveChannel (changeBitsPerSample, resample, applyFilter,
 * limitTime) leave this one as it was. setVolume, fade, fadeIn and setSample rewrite the samples
 * array in place. Arrays given to the constructor or to setSamples are stored as they are, so the
 * caller and the channel share them; clone is the call that copies the array.
 */
package com.norvitra.rtcreator;

import com.norvitra.rtcreator.sound.filtering.Filter;
import com.norvitra.rtcreator.sound.resampling.LinearResampler;

public class WaveChannel implements Cloneable 
{
	/**
	 * Starts empty so that getLength and the loops work on a channel built with the no-argument
	 * constructor.
	 */
	private int[] samples = new int[0];
	private int bitsPerSample;
	private int samplingRate;
	
	public WaveChannel()
	{
	}
	
	public WaveChannel(int samplingRate, int bitsPerSample)
	{
		this.samplingRate = samplingRate;
		this.bitsPerSample = bitsPerSample;
	}
	
	public WaveChannel(int samplingRate, int bitsPerSample, int[] samples)
	{
		this.samplingRate = samplingRate;
		this.bitsPerSample = bitsPerSample;
		this.samples = samples;
	}
	
	public int[] getSamples(){
		return samples;
	}
	public void setSamples(int[] samples){
		this.samples = samples;
	}

	public int getSamplingRate() {
		return samplingRate;
	}

	public void setSamplingRate(int samplingRate) {
		this.samplingRate = samplingRate;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public void setBitsPerSample(int bitsPerSample) {
		this.bitsPerSample = bitsPerSample;
	}
	
	public int getLength()
	{
		return samples.length;
	}

	
	public int getSample(int idx)
	{
		return samples[idx];
	}
	
	public void setSample(int idx, int value)
	{
		samples[idx] = value;
	}
	
	/**
	 * super.clone copies rate and depth, but the clone would share the samples array, so it gets
	 * its own copy; edits to the clone then don't reach this channel.
	 */
	protected Object clone() {
		WaveChannel channel = null;
		
		try
		{
			channel = (WaveChannel)super.clone();
		}
		catch(CloneNotSupportedException ex)
		{
			ex.printStackTrace();
		}
		
		channel.samples = new int[getLength()];
		System.arraycopy(samples, 0, channel.samples, 0, getLength());
		return channel;
	}

	/**
	 * Magnitude bound for a signed sample of this depth, e.g. 16 bits gives 1<<15 = 32768;
	 * setVolume lets positive samples reach only one less.
	 */
	public int getMaxAmplitude()
	{
		return 1<<(getBitsPerSample()-1);
	}
	
	/**
	 * Shifts each sample left when depth grows and arithmetic-right when it shrinks, which keeps
	 * the sign; e.g. 8 to 16 bits turns 100 into 25600, and 16 to 8 bits turns -300 into -2. Equal
	 * depths shift by zero and give a copy.
	 */
	public WaveChannel changeBitsPerSample(int newBitsPerSample)
	{
		int oldBitsPerSample = getBitsPerSample();
		WaveChannel newChannel = new WaveChannel(getSamplingRate(), newBitsPerSample);
		int length = getLength();
		newChannel.samples = new int[length];
		
		for (int i=0; i<length; ++i)
		{
			if (oldBitsPerSample < newBitsPerSample)
			{
				newChannel.samples[i] = samples[i]<<(newBitsPerSample-oldBitsPerSample);
			}
			else
			{
				newChannel.samples[i] = samples[i]>>(oldBitsPerSample - newBitsPerSample);
			}
		}
		return newChannel;
	}

	/**
	 * Both branches return a separate channel, never this instance, so the caller may edit the
	 * result.
	 */
	public WaveChannel resample(int frequency) 
	{
		if (getSamplingRate() != frequency)
		{
			LinearResampler resampler = new LinearResampler(getSamplingRate(), frequency);
			int[] resampled = resampler.resampleChannel(getSamples());
			return new WaveChannel(frequency, getBitsPerSample(), resampled);
		}
		else
		{
			return (WaveChannel)clone();
		}
	}
	
	/**
	 * Peak absolute sample, brought to an 8-bit scale by dropping bitsPerSample-8 bits; e.g. a
	 * 16-bit peak of 12800 gives 50.
	 */
	public int getVolume()
	{
		int max = 0;
		
		for (int i = 0; i < getLength(); i++)
		{
			if (Math.abs(getSample(i)) > max)
			{
				max = Math.abs(getSample(i));
			}
		}
		return max >> (bitsPerSample-8);
	}
	
	/**
	 * Scales every sample by volume divided by the current peak, so getVolume afterwards is close
	 * to volume; e.g. current 50 and volume 100 doubles each sample.
	 */
	public void setVolume(int volume)
	{
		// A quiet 16-bit channel, its peak below 256, counts as volume 1, so it is scaled too.
		int currVolume = Math.max(1, getVolume());
		
		for (int i=0; i < getLength(); i++)
		{
			int sign = getSample(i) < 0? -1 : 1;
			// Scaled in long so magnitude times volume can't overflow int. A silent channel stays
			// all zeros.
			long absScaled = (long)Math.abs(getSample(i)) * volume / currVolume;
			// clamp to the representable range of the sample's sign
			if (absScaled >= getMaxAmplitude())
			{	
				absScaled = getMaxAmplitude();
				// Negative samples may reach -maxAmplitude but positive ones stop one lower, e.g.
				// -32768..32767 for 16 bits.
				if (sign > 0)
				{
					absScaled--;
				}
			}
			
			this.samples[i] = (int)(sign * absScaled);
		}
	}

	/**
	 * The filter gets this channel's own array; the result keeps the same rate and depth.
	 */
	public WaveChannel applyFilter(Filter filter) 
	{
		return new WaveChannel(this.getSamplingRate(), this.getBitsPerSample(), filter.filter(this.getSamples()));
	}

	/**
	 * Fades the last fadeMS milliseconds linearly down to silence; e.g. 8000 Hz, 500 ms and 10000
	 * samples give a start of 6000, and sample 8000 is scaled by 2000/4000 = 0.5. Long arithmetic
	 * keeps fadeMS times rate from overflowing.
	 */
	public void fade(int fadeMS)
	{
		int fadeBeginPos = getSamples().length - (int)((long)fadeMS * getSamplingRate() / 1000);
		
		// A fade longer than the channel starts at 0, so the whole channel fades.
		if (fadeBeginPos < 0)
		{
			fadeBeginPos = 0;
		}
		
		for (int i = fadeBeginPos; i < getSamples().length; i++)
		{
			this.samples[i] = (int)(this.samples[i] * (1.0 * (this.samples.length - i)/(this.samples.length - fadeBeginPos)));
		}
	}

	/**
	 * Ramps the first fadeMS milliseconds up from silence with factor i/fadeEndPos, 0 at the first
	 * sample and 1 at fadeEndPos; e.g. with fadeEndPos 4000, sample 1000 is scaled by 0.25.
	 */
	public void fadeIn(int fadeMS) 
	{
		int fadeEndPos = (int)(fadeMS * (long)getSamplingRate() / 1000);
		
		// Capped at the last index because the loop below includes fadeEndPos.
		if (fadeEndPos >= this.samples.length)
		{
			fadeEndPos = this.samples.length - 1;
		}
		
		for (int i = 0; i <= fadeEndPos; i++)
		{
			this.samples[i] = (int)(this.samples[i] * (0.0 + 1.0 * i/fadeEndPos));
		}
	}
	
	/**
	 * Copies the samples from fromMS up to toMS into a new channel, with positions at
	 * ms*rate/1000; e.g. 8000 Hz and 250..750 ms copies samples 2000..5999. A toPos past the end
	 * is cut to getLength, and a start at or past the end gives an empty channel.
	 */
	public WaveChannel limitTime(int fromMS, int toMS)
	{
		int fromPos = (int)(fromMS * (long)getSamplingRate() / 1000);
		int toPos = (int)(toMS * (long)getSamplingRate() / 1000);

		int newChannelLength = 0;
		if (fromPos < getLength())
		{
			newChannelLength = Math.min(toPos, getLength()) - fromPos;
		}
		
		int[] newChannelSamples = new int[newChannelLength];
		// Math.min keeps the source offset inside the array when fromPos is past the end and the
		// length is 0.
		System.arraycopy(getSamples(), Math.min(fromPos, getLength()), newChannelSamples, 0, newChannelLength);
		
		return new WaveChannel(getSamplingRate(), getBitsPerSample(), newChannelSamples);
	}
}
