/*
 * Gives the CMX form of a compact media file header: the file tag "cmid" and a version chunk
 * picked from the options.
 */
package com.norvitra.rtcreator.sound.cmx;

import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.sound.compact.CompactMediaFileHeader;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileVersionChunk;

public class CMXFileHeader extends CompactMediaFileHeader {

	private static final String[] VERSION_OPTIONS = new String[] {" CMX1X", " CMX2X", " CMX30", " CMX43"};

	/**
	 * Matched by index to VERSION_OPTIONS, so checking " CMX30" (index 2) yields version "0300";
	 * both arrays must stay the same length.
	 */
	private static final String[] VERSIONS = new String[] {"0100", "0200", "0300", "0430"};

	public String getFileHeaderString() {
		return "cmid";
	}

	/**
	 * The version of the first version option checked; with none, the latest.
	 */
	public CompactMediaFileVersionChunk createCompactMediaFileVersionChunk(Options options) {
		int[] checked = options.getCheckedOptions(VERSION_OPTIONS);

		return new CompactMediaFileVersionChunk(VERSIONS[checked.length > 0 ? checked[0] : VERSIONS.length - 1]);
	}
}
