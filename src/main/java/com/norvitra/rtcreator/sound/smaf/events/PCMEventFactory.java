package com.norvitra.rtcreator.sound.smaf.events;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Events of the PCM audio track. A wave event is one byte, channel (bits 7-6) and wave number
 * (bits 5-0), then the gate time; the rest is as in the Handyphone Standard score track.
 */
public class PCMEventFactory extends HandyphoneEventFactory {

	SMAFEvent parseVoiceMessage(int status, DataInputStream in) throws IOException {
		return new WaveEvent(status >> 6, status & 0x3F, readLength(in));
	}

	public void writeMessage(SMAFEvent event, DataOutputStream out) throws IOException {
		if (event instanceof WaveEvent) {
			WaveEvent wave = (WaveEvent) event;
			out.writeByte(wave.getChannel() << 6 | wave.getWaveNumber());
			writeLength(out, Math.min(wave.getGateTime(), getMaxLength()));
		} else
			super.writeMessage(event, out);
	}
	
}
