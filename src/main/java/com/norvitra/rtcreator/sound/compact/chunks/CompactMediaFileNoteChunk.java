package com.norvitra.rtcreator.sound.compact.chunks;

import com.norvitra.rtcreator.sound.compact.CompactMediaFile;

/**
 * The "note" chunk: a config of 1 means 4-byte note events (with velocity and octave shift),
 * anything else 3-byte ones.
 */
public class CompactMediaFileNoteChunk extends CompactMediaFileTwoByteChunk {

	public CompactMediaFileNoteChunk(byte noteMessageConfig) {
		super(CompactMediaFile.NOTE, noteMessageConfig & 0xFF);
	}

	public byte getNoteMessageConfig() {
		return (byte) this.value;
	}
}
