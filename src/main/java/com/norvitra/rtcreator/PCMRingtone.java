package com.norvitra.rtcreator;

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
}
