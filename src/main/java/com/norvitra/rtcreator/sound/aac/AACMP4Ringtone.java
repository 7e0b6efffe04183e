package com.norvitra.rtcreator.sound.aac;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * AAC in an MP4 file (MP4, M4A, 3GP).
 */
public class AACMP4Ringtone {
	/** Boxes that hold the boxes on the way to the sample descriptions. */
	private static final List CONTAINERS = Arrays.asList(new String[]{"moov", "trak", "mdia", "minf", "stbl"});

	/**
	 * True for an MP4 file ("ftyp" box first) with an AAC ("mp4a") sample description.
	 */
	public static boolean accepts(byte[] bytes) {
		return bytes.length >= 8 && getType(bytes, 4).equals("ftyp") && hasAACTrack(bytes, 0, bytes.length);
	}

	private static boolean hasAACTrack(byte[] bytes, int start, int end) {
		int pos = start;
		while (pos + 8 <= end) {
			long size = getUnsignedInt(bytes, pos);
			String type = getType(bytes, pos + 4);
			int header = 8;
			if (size == 1 && pos + 16 <= end) {
				// 64-bit size follows the type
				size = (getUnsignedInt(bytes, pos + 8) << 32) + getUnsignedInt(bytes, pos + 12);
				header = 16;
			} else if (size == 0) {
				// the box reaches to the end
				size = end - pos;
			}
			if (size < header || pos + size > end) return false;
			if (type.equals("mp4a")) return true;
			int boxEnd = (int) (pos + size);
			if (CONTAINERS.contains(type) && hasAACTrack(bytes, pos + header, boxEnd)) return true;
			// the sample descriptions follow version, flags and their count
			if (type.equals("stsd") && hasAACTrack(bytes, pos + header + 8, boxEnd)) return true;
			pos = boxEnd;
		}
		return false;
	}

	private static long getUnsignedInt(byte[] bytes, int offset) {
		return ((long) (bytes[offset] & 0xff) << 24) + ((bytes[offset + 1] & 0xff) << 16)
				+ ((bytes[offset + 2] & 0xff) << 8) + (bytes[offset + 3] & 0xff);
	}

	private static String getType(byte[] bytes, int offset) {
		return new String(bytes, offset, 4, StandardCharsets.ISO_8859_1);
	}
}
