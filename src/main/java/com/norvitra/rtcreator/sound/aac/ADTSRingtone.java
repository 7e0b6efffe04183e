package com.norvitra.rtcreator.sound.aac;

import com.norvitra.rtcreator.sound.mp3.ID3TagHandler;

/**
 * AAC in an ADTS stream, maybe behind an ID3v2 tag.
 */
public class ADTSRingtone {

	/**
	 * True when an ADTS frame header starts the data after any ID3v2 tag.
	 */
	public static boolean accepts(byte[] bytes) {
		int offset = Math.max(new ID3TagHandler().hasID3TagSecondVersion(bytes), 0);
		return offset + 7 <= bytes.length && ADTSFrameHeader.accept(bytes, offset);
	}
}
