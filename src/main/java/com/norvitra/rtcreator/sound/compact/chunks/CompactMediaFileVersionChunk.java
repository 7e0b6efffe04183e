package com.norvitra.rtcreator.sound.compact.chunks;

import com.norvitra.rtcreator.sound.compact.CompactMediaFile;

/**
 * The "vers" chunk: the format version as 4 ASCII digits.
 */
public class CompactMediaFileVersionChunk extends CompactMediaFileMetaInfoChunk {

	public CompactMediaFileVersionChunk(String version) {
		super(CompactMediaFile.VERSION, version);
	}
}
