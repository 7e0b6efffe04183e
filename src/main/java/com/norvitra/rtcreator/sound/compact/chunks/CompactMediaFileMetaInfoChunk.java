package com.norvitra.rtcreator.sound.compact.chunks;

/**
 * A text chunk: title, copyright, date, protection or tool.
 */
public class CompactMediaFileMetaInfoChunk extends CompactMediaFileChunk {

	private String metaInfo;

	public CompactMediaFileMetaInfoChunk(String type, String metaInfo) {
		super(type, metaInfo.getBytes().length);
		this.metaInfo = metaInfo;
	}

	public String getMetaInfo() {
		return this.metaInfo;
	}

	protected byte[] getData() {
		return this.metaInfo.getBytes();
	}
}
