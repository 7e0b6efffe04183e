package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;

/**
 * Codes and helpers shared by the SMAF chunks.
 */
public class SMAFConstants {

	/** Score track format types: Handyphone Standard (MA-1, MA-2) and Mobile Standard (MA-3). */
	static final byte HANDYPHONE_STANDARD = 0x00;
	static final byte MOBILE_STANDARD_NO_COMPRESS = 0x02;

	/** Sequence types: the whole song, or a phrase. */
	static final byte STREAM_SEQUENCE = 0x00;
	static final byte SUB_SEQUENCE = 0x01;

	/** Contents types written for MA1, MA2 and MA3. */
	static final byte[] CONTENTS_TYPES = { 0x00, 0x01, 0x32 };

	/** Time base codes and the milliseconds each stands for. */
	static final byte[] TIME_BASE_CODES = { 0x00, 0x01, 0x02, 0x03, 0x10, 0x11, 0x12, 0x13 };
	static final byte[] TIME_BASES = { 1, 2, 4, 5, 10, 20, 40, 50 };

	public static byte timeBaseToMSec(byte timeBase) {
		for (int i = 0; i < TIME_BASE_CODES.length; i++)
			if (TIME_BASE_CODES[i] == timeBase)
				return TIME_BASES[i];
		throw new RingtoneParseException("Invalid SMAF time base " + timeBase);
	}

	public static byte mSecToTimeBase(byte msec) {
		for (int i = 0; i < TIME_BASES.length; i++)
			if (TIME_BASES[i] == msec)
				return TIME_BASE_CODES[i];
		throw new RingtoneConvertException("No SMAF time base of " + msec + " ms");
	}

	/**
	 * True when a whole chunk header with this ID (or ID start) stands at offset.
	 */
	static boolean isChunkAt(byte[] source, byte[] id, int offset) {
		return offset + 8 <= source.length && NumericUtils.arraysMatch(source, id, offset);
	}

	/**
	 * The body of the chunk whose header is at offset. A size running past the source means a
	 * corrupt file.
	 */
	static byte[] getChunkBody(byte[] source, int offset) throws RingtoneParseException {
		if (offset + 8 > source.length)
			throw new RingtoneParseException("Truncated SMAF chunk");
		int size = NumericUtils.getIntValue(NumericUtils.partOfArray(source, offset + 4, 4));
		if (size < 0 || size > source.length - offset - 8)
			throw new RingtoneParseException("Invalid SMAF chunk size");
		return NumericUtils.partOfArray(source, offset + 8, size);
	}
	
}
