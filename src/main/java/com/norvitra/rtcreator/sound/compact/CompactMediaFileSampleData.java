package com.norvitra.rtcreator.sound.compact;

import com.norvitra.rtcreator.Wave;

/**
 * A wave read from one wave packet while a file is parsed, with its wave ID (channel * 100 +
 * channel ID) and whether it continues the previous packet. After glueing, the wave string
 * lists the indexes ("i#k#") of the packets it was made of.
 */
public class CompactMediaFileSampleData {

	private int waveID;

	private Wave wave;

	private boolean previousFlag;

	private String waveString;

	public CompactMediaFileSampleData(int waveID, Wave wave, boolean previousFlag) {
		this.waveID = waveID;
		this.wave = wave;
		this.previousFlag = previousFlag;
	}

	public int getWaveID() {
		return this.waveID;
	}

	public Wave getWave() {
		return this.wave;
	}

	public boolean isPreviousFlag() {
		return this.previousFlag;
	}

	public String getWaveString() {
		return this.waveString;
	}

	public void setWaveString(String waveString) {
		this.waveString = waveString;
	}
}
