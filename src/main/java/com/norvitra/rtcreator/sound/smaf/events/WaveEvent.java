package com.norvitra.rtcreator.sound.smaf.events;

/**
 * Plays wave number waveNumber on a channel for gateTime steps of time base G.
 */
public class WaveEvent extends SMAFEvent {

	int channel;
	
	int waveNumber;
	
	int gateTime;

	public WaveEvent(int channel, int waveNumber, int gateTime) {
		this.channel = channel;
		this.waveNumber = waveNumber;
		this.gateTime = gateTime;
	}

	public int getChannel() {
		return channel;
	}

	public int getWaveNumber() {
		return waveNumber;
	}

	public int getGateTime() {
		return gateTime;
	}
	
}
