package com.norvitra.rtcreator.sound.compact.chunks;

import com.norvitra.rtcreator.sound.compact.CompactMediaFile;

import java.util.Vector;

/**
 * The "cnts" chunk: the kinds of media the file holds (CONTENT_WAVE, CONTENT_SONG), written
 * separated by ";". Its length is set by the caller.
 */
public class CompactMediaFileContentsChunk extends CompactMediaFileChunk {

	private Vector mediaContents = new Vector();

	public CompactMediaFileContentsChunk() {
		setType(CompactMediaFile.CONTENTS);
	}

	public CompactMediaFileContentsChunk(int length, Vector mediaContents) {
		super(CompactMediaFile.CONTENTS, length);
		this.mediaContents = mediaContents;
	}

	public Vector getMediaContents() {
		return this.mediaContents;
	}

	/**
	 * 2 when the file holds wave data, 1 otherwise.
	 */
	public byte getContentType() {
		return (byte) (this.mediaContents.contains(CompactMediaFile.CONTENT_WAVE) ? 2 : 1);
	}

	protected byte[] getData() {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < this.mediaContents.size(); i++) {
			if (i > 0)
				buffer.append(';');
			buffer.append(this.mediaContents.get(i));
		}

		return buffer.toString().getBytes();
	}
}
