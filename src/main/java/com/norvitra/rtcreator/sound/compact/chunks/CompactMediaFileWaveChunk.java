package com.norvitra.rtcreator.sound.compact.chunks;

import com.norvitra.rtcreator.sound.compact.CompactMediaFile;

/**
 * The "wave" chunk of CMX: the wave type, 0 for IMA-ADPCM, 1 for QCELP.
 */
public class CompactMediaFileWaveChunk extends CompactMediaFileOneByteChunk {

	public CompactMediaFileWaveChunk(byte waveType) {
		super(CompactMediaFile.WAVE, waveType);
	}
}
