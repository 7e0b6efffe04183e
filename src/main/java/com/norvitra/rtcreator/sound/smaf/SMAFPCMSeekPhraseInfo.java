package com.norvitra.rtcreator.sound.smaf;

/**
 * Seek and phrase info chunk of the PCM audio track ("AspI").
 */
public class SMAFPCMSeekPhraseInfo extends SMAFSeekPhraseInfo {

	public byte[] getChunkId() {
		return "AspI".getBytes();
	}
	
}
