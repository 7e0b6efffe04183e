/*
 * Gives the MFi form of a compact media file header: the file tag "melo" and a version chunk
 * picked from the options.
 */
package com.norvitra.rtcreator.sound.mfi;

import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.sound.compact.CompactMediaFileHeader;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileVersionChunk;

public class MFIFileHeader extends CompactMediaFileHeader {

	private static final String[] VERSION_OPTIONS = new String[] {" MFI20", " MFI3X"};

	/**
	 * Matched by index to VERSION_OPTIONS: checking " MFI20" gives "0200", and with none checked
	 * the result is "0300".
	 */
	private static final String[] VERSIONS = new String[] {"0200", "0300"};

	public String getFileHeaderString() {
		return "melo";
	}

	/**
	 * The version of the first version option checked; with none, the latest.
	 */
	public CompactMediaFileVersionChunk createCompactMediaFileVersionChunk(Options options) {
		int[] checked = options.getCheckedOptions(VERSION_OPTIONS);

		return new CompactMediaFileVersionChunk(VERSIONS[checked.length > 0 ? checked[0] : VERSIONS.length - 1]);
	}
}
