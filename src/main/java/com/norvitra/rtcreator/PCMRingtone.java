package com.norvitra.rtcreator;

import java.util.Arrays;

/**
 * A sampled ringtone held as one Wave.
 */
public class PCMRingtone extends Ringtone {
	private Wave wave;

	public Wave getWave() {
		return this.wave;
	}

	public void setWave(Wave wave) {
		this.wave = wave;
	}

	public int getSamplingRate() {
		return wave.getSamplingRate();
	}

	public int getChannelCount() {
		return wave.getChannelCount();
	}

	public int getDuration() {
		return (int)((long)wave.getLength() * 1000 / wave.getSamplingRate());
	}

	/**
	 * A copy of this ringtone holding the given wave.
	 */
	private PCMRingtone copy(Wave wave) {
		PCMRingtone result = new PCMRingtone();
		copyInfoTo(result);
		result.wave = wave;
		return result;
	}

	public Ringtone limitTime(int startMs, int endMs) {
		PCMRingtone result = copy(wave.limitTime(startMs, endMs));
		result.limitSpecialParts(startMs, endMs);
		return result;
	}

	protected Ringtone fade(int fadeMs, boolean in) {
		return copy(in ? wave.fadeIn(fadeMs) : wave.fade(fadeMs));
	}

	/**
	 * Plays the wave loopCount + 1 times.
	 */
	public void setLoopCount(int loopCount) {
		for (int channelIndex = 0; channelIndex < wave.getChannelCount(); channelIndex++) {
			int[] samples = wave.getChannel(channelIndex).getSamples();
			int[] looped = new int[samples.length * (loopCount + 1)];
			for (int loopNumber = 0; loopNumber <= loopCount; loopNumber++)
				System.arraycopy(samples, 0, looped, loopNumber * samples.length, samples.length);
			wave.getChannel(channelIndex).setSamples(looped);
		}
	}

	/**
	 * The volume is a channel's peak on a 0..127 scale; each channel keeps its own, so the
	 * balance stays.
	 */
	protected void changeVolume(double factor, int shift) {
		for (int channelIndex = 0; channelIndex < wave.getChannelCount(); channelIndex++)
			wave.getChannel(channelIndex).setVolume(getChangedVolume(wave.getChannel(channelIndex).getVolume(), factor, shift));
	}

	/**
	 * Returns a copy without the silent samples at the start and end: those below 1/256 of full
	 * scale in every channel.
	 */
	public Ringtone trim() {
		int start = wave.getLength();
		int end = 0;
		for (int channelIndex = 0; channelIndex < wave.getChannelCount(); channelIndex++) {
			WaveChannel channel = wave.getChannel(channelIndex);
			for (int sampleIndex = 0; sampleIndex < channel.getLength(); sampleIndex++)
				if (Math.abs(channel.getSample(sampleIndex)) * 256 >= channel.getMaxAmplitude()) {
					start = Math.min(start, sampleIndex);
					end = Math.max(end, sampleIndex + 1);
				}
		}
		Wave trimmed = new Wave(wave.getChannelCount());
		for (int channelIndex = 0; channelIndex < wave.getChannelCount(); channelIndex++) {
			WaveChannel channel = wave.getChannel(channelIndex);
			trimmed.setChannel(channelIndex, new WaveChannel(channel.getSamplingRate(), channel.getBitsPerSample(),
					Arrays.copyOfRange(channel.getSamples(), Math.min(start, end), end)));
		}
		return copy(trimmed);
	}

	/**
	 * More than the given number of channels are mixed down to one or kept to the first two.
	 */
	public Ringtone truncateChannels(int channels, boolean percussionsMono) {
		if (wave.getChannelCount() <= channels)
			return this;
		return copy(wave.changeChannels(Math.min(channels, 2)));
	}
}
