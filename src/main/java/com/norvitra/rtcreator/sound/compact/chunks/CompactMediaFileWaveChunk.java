package com.norvitra.rtcreator.sound.compact.chunks;

import com.norvitra.rtcreator.sound.compact.CompactMediaFile;

/**
 * The "wave" chunk of CMX: the wave type, 0 for IMA-ADPCM, 1 for QCELP.
 */
public class CompactMediaFileWaveChunk extends CompactMediaFileChunk {

	private byte waveType;

	public CompactMediaFileWaveChunk(byte waveType) {
		super(CompactMediaFile.WAVE, 1);
		this.waveType = waveType;
	}

	protected byte[] getData() {
		return new byte[] {this.waveType};
	}
}
