package com.norvitra.rtcreator.sound.compact.chunks;

import com.norvitra.rtcreator.sound.compact.CompactMediaFile;

/**
 * The "note" chunk: a config of 1 means 4-byte note events (with velocity and octave shift),
 * anything else 3-byte ones.
 */
public class CompactMediaFileNoteChunk extends CompactMediaFileChunk {

	private byte noteMessageConfig;

	public CompactMediaFileNoteChunk(byte noteMessageConfig) {
		super(CompactMediaFile.NOTE, 2);
		this.noteMessageConfig = noteMessageConfig;
	}

	public byte getNoteMessageConfig() {
		return this.noteMessageConfig;
	}

	protected byte[] getData() {
		return new byte[] {0, this.noteMessageConfig};
	}
}
