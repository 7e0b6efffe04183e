package com.norvitra.rtcreator.utils;

/**
 * Texts of TempoNote codes as RTTTL writes them.
 */
public class NoteUtils {
	private static final String[] DURATIONS = {"1", "2", "4", "8", "16", "32"};
	private static final String[] NOTES = {"p", "c", "c#", "d", "d#", "e", "f", "f#", "g", "g#", "a", "a#", "b"};

	/**
	 * Duration code 0..5 (whole to 1/32) as "1".."32".
	 */
	public static String getVerbalDuration(byte duration) {
		return DURATIONS[duration];
	}

	/**
	 * Note code 0 (rest) as "p", 1..12 as "c".."b".
	 */
	public static String getNoteFromByte(byte note) {
		return NOTES[note];
	}
}
