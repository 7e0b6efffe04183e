package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.rtcreator.sound.smaf.events.SMAFEventFactory;

/**
 * Setup data chunk of the PCM audio track ("Atsu").
 */
public class SMAFPCMSetupData extends SMAFSetupData {

	public SMAFPCMSetupData(SMAFEventFactory eventFactory) {
		super(eventFactory);
	}

	public byte[] getChunkId() {
		return "Atsu".getBytes();
	}
	
}
