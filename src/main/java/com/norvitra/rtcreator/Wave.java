/*
 * Represents audio as an array of WaveChannel. Format getters read channel 0, while the setters
 * apply to every channel. Bit depth change, channel count change, resampling, fades, filtering and
 * time limiting each build a new Wave and pass the per-channel work to WaveChannel, so this wave
 * keeps its own samples. With no channels, rate and bit depth report -1, and amplitude, volume and
 * length report 0.
 */
package com.norvitra.rtcreator;

import com.norvitra.rtcreator.sound.filtering.Filter;

public class Wave implements Cloneable {
	WaveChannel[] waveChannels = new WaveChannel[0];
	
	public Wave(){}
	
	/**
	 * Slots stay null until setChannel fills them, and any method that calls into the channels
	 * needs every slot filled.
	 */
	public Wave(int numChannels) {
		waveChannels = new WaveChannel[numChannels];
	}
	
	public Wave (WaveChannel[] waveChannels) {
		this.waveChannels = waveChannels;
	}
	
	public Wave (WaveChannel waveChannel) {
		waveChannels = new WaveChannel[1];
		waveChannels[0] = waveChannel;
	}
	
	public int getChannelCount() {
		return waveChannels.length;
	}
	
	/**
	 * Drops the existing channels and leaves numChannels null slots.
	 */
	public void setChannelCount(int numChannels) {
		waveChannels = new WaveChannel[numChannels];
	}
	
	/**
	 * Reports channel 0's rate for the whole wave, as getBitsPerSample does for bit depth.
	 */
	public int getSamplingRate () {
		if (waveChannels.length > 0) 
			return waveChannels[0].getSamplingRate();
		else return -1;
	}
	
	public void setSamplingRate(int samplingRate) {
		for (int channelIndex = 0; channelIndex < waveChannels.length; channelIndex++)
			waveChannels[channelIndex].setSamplingRate(samplingRate);
	}

	public int getBitsPerSample () {
		if (waveChannels.length > 0) 
			return waveChannels[0].getBitsPerSample();
		else return -1;
	}
	
	public void setBitsPerSample(int bitsPerSample) {
		for (int channelIndex = 0; channelIndex < waveChannels.length; channelIndex++)
			waveChannels[channelIndex].setBitsPerSample(bitsPerSample);
	}
	
	public WaveChannel getChannel(int channelIndex) {
		return waveChannels[channelIndex];
	}
	
	public void setChannel(int channelIndex, WaveChannel waveChannel) {
		waveChannels[channelIndex] = waveChannel;
	}
	
	public void setChannels(WaveChannel[] waveChannels) {
		this.waveChannels = waveChannels;
	}
	
	public WaveChannel[] getChannels() {
		return this.waveChannels;
	}
	
	public Wave changeBitsPerSample (int bitsPerSample) {
		Wave resultWave = new Wave(getChannelCount());
		for (int channelIndex = 0; channelIndex < waveChannels.length; channelIndex++)
			resultWave.setChannel(channelIndex, waveChannels[channelIndex].changeBitsPerSample(bitsPerSample));
		return resultWave;
	}
	
	public Wave changeChannels (int channelCount) {
		return changeChannels(channelCount, " MIX-CHANNELS");
	}
	
	/**
	 * The mode strings begin with a space. For stereo to mono, a mode that matches none of them
	 * leaves a new empty WaveChannel. Counts that match return a clone, one-to-many copies channel
	 * 0, and a source with more than two channels fills only slots 0 and 1. Any other case returns
	 * a clone with the original count.
	 */
	public Wave changeChannels (int channelCount, String mode) {
		Wave resultWave = new Wave(channelCount);
		
		if (channelCount == getChannelCount()) {
			resultWave = (Wave)this.clone();
		} else 
		/* from stereo to mono */
		if (channelCount == 1 && getChannelCount() > 1) {
			WaveChannel waveChannel = new WaveChannel();
			if (mode.equals(" MIX-CHANNELS")) waveChannel = mixChannels();
			else if (mode.equals(" LEFT-CHANNEL")) waveChannel = (WaveChannel)getChannel(0).clone();
			else if (mode.equals(" RIGHT-CHANNEL")) waveChannel = (WaveChannel)getChannel(getChannelCount() - 1).clone();

			resultWave.setChannel(0, waveChannel);
		} else 
		/* from mono to stereo */
		if ( channelCount > 1 && getChannelCount() == 1) {
			for (int channelIndex = 0; channelIndex < channelCount; channelIndex++)
				resultWave.setChannel(channelIndex, (WaveChannel)getChannel(0).clone());
		} else 	
		/* from multi-channel to stereo */
		if (getChannelCount() > 2) {

			// These are the same channel objects, not clones, so edits to the result also change
			// this wave.
			resultWave.setChannel(0, getChannel(0));
			resultWave.setChannel(1, getChannel(1));
		} else resultWave = (Wave)this.clone();

		return resultWave;	
	}
	
	/**
	 * The result is as long as the longest channel, and shorter channels add 0 past their end. The
	 * sum is divided by the channel count with integer division. Channels {4,6} and {2} give
	 * {(4+2)/2, (6+0)/2} = {3,3}. Rate and bit depth are taken from channel 0.
	 */
	public WaveChannel mixChannels(){
		int waveChannelLength = 0;
		for (int channelIndex = 0; channelIndex < getChannelCount(); channelIndex++)
			if (getChannel(channelIndex).getLength() > waveChannelLength)
				waveChannelLength = getChannel(channelIndex).getLength();

		int[] waveSamples = new int[waveChannelLength];
		for (int sampleIndex = 0; sampleIndex < waveSamples.length; sampleIndex++) {
			int sumSamples = 0;
			for (int channelIndex = 0; channelIndex < getChannelCount(); channelIndex++)
				if (sampleIndex < getChannel(channelIndex).getLength())
					sumSamples += getChannel(channelIndex).getSample(sampleIndex);
			waveSamples[sampleIndex] = sumSamples / getChannelCount();
		}

		return new WaveChannel(getSamplingRate(), getBitsPerSample(), waveSamples);
	}
	
	/**
	 * Reads only channel 0.
	 */
	public int getMaxAmplitude () {
		if (getChannelCount() > 0) return getChannel(0).getMaxAmplitude();
		else return 0;
	}

	public Wave resample(int frequency) {
		Wave resultWave = new Wave(getChannelCount());
		for (int channelIndex = 0; channelIndex < getChannelCount(); channelIndex ++) 
			resultWave.setChannel(channelIndex, getChannel(channelIndex).resample(frequency));
		return resultWave;
	}	
	
	public Object clone() {
		Wave cloneWave = null; 
		try {
			cloneWave = (Wave)super.clone();
		} catch (CloneNotSupportedException err) {
			err.printStackTrace();
		}
		// A new array filled with channel clones, so the copy shares no channel objects with this
		// wave.
		cloneWave.waveChannels = new WaveChannel[getChannelCount()];
		for (int channelIndex = 0; channelIndex < getChannelCount(); channelIndex++)
			cloneWave.setChannel(channelIndex,(WaveChannel)getChannel(channelIndex).clone());
	
		return cloneWave;
	}

	/**
	 * The loudest channel's volume, floored at 0.
	 */
	public int getVolume() {
        int result = 0;
		for (int channelIndex = 0; channelIndex < getChannelCount(); channelIndex++) {
            int channelVolume = getChannel(channelIndex).getVolume();
            if (result < channelVolume) result = channelVolume;
        }
        return result;
	}
	
	public void setVolume(int volume) {
		for (int channelIndex = 0; channelIndex < getChannelCount(); channelIndex++)
			waveChannels[channelIndex].setVolume(volume);
	}
	
	/**
	 * The longest channel's length.
	 */
	public int getLength() {
		int result = 0;
		for (int channelIndex = 0; channelIndex < waveChannels.length; channelIndex++)
			if (result < waveChannels[channelIndex].getLength())
				result = waveChannels[channelIndex].getLength();
		return result;
	}
	
	public Wave fade(int length) {
		Wave resultWave = (Wave)clone();
		for (int channelIndex = 0; channelIndex < waveChannels.length; channelIndex++)
			resultWave.waveChannels[channelIndex].fade(length);
		return resultWave;
	}
	
	public Wave fadeIn(int length) {
		Wave resultWave = (Wave)clone();
		for (int channelIndex = 0; channelIndex < waveChannels.length; channelIndex++)
			resultWave.waveChannels[channelIndex].fadeIn(length);
		return resultWave;
	}
	
	public Wave applyFilter(Filter f) {
        // Unlike fade, fadeIn and limitTime, this fills a new Wave directly, without cloning this
        // wave first.
        Wave result = new Wave(waveChannels.length);
        for (int channelIndex = 0; channelIndex < waveChannels.length; channelIndex++)
            result.setChannel(channelIndex, waveChannels[channelIndex].applyFilter(f));
        return result;
    }
	
	public Wave limitTime(int startMilli, int endMilli) {
		Wave resultWave = (Wave)clone();
		for (int channelIndex = 0; channelIndex < getChannelCount(); channelIndex++) {
			resultWave.setChannel(channelIndex, resultWave.getChannel(channelIndex).limitTime(startMilli, endMilli));
		}
		return resultWave;
	}
	
	/**
	 * Keeps clones of the current channels and fills each added slot with a clone of the mix of
	 * all current channels. A mono {4,6} expanded to 2 holds two copies of {4,6}.
	 * expectedNumChannels must not be below the current count, since every current channel is
	 * copied into the new array.
	 */
	public Wave expandChannels(int expectedNumChannels) {
	    int currentChannels = waveChannels.length;
	    int appendingChannels = expectedNumChannels - currentChannels;
	    
	    WaveChannel[] resultWaveChannels = new WaveChannel[currentChannels + appendingChannels];
	    
	
	    for(int i = 0; i < waveChannels.length; i++)
	        resultWaveChannels[i] = (WaveChannel)waveChannels[i].clone();
	        WaveChannel mixedChannel = mixChannels();
    
	    for (int newChannelIndex = currentChannels; newChannelIndex < currentChannels + appendingChannels; newChannelIndex++) 
	        resultWaveChannels[newChannelIndex] = (WaveChannel)mixedChannel.clone();
	    return new Wave(resultWaveChannels);
	}
	
	public double getBitrate () {
		// Gives kilobits per second: 8000 Hz with 16 bits and 1 channel gives 8.0 * 16 * 1 =
		// 128.0.
		return getSamplingRate() / 1000d * getBitsPerSample() * getChannelCount();
	}
}
