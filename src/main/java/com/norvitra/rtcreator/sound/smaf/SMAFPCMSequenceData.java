package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.rtcreator.sound.smaf.events.SMAFEventFactory;

/**
 * Sequence data chunk of the PCM audio track ("Atsq").
 */
public class SMAFPCMSequenceData extends SMAFSequenceData {

	public SMAFPCMSequenceData(SMAFEventFactory eventFactory) {
		super(eventFactory);
	}

	public byte[] getChunkId() {
		return "Atsq".getBytes();
	}
	
}
