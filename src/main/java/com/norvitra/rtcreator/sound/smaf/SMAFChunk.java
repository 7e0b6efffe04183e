package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;

/**
 * A chunk of a SMAF file: an ID, a 4-byte big-endian size that leaves out the 8 header bytes, and
 * the body.
 */
public interface SMAFChunk {

	public byte[] getChunkId();

	/**
	 * Reads the chunk at start and returns the bytes it takes, header included. Optional chunks
	 * return 0 when their ID is not at start.
	 */
	public int parse(byte[] source, int start) throws RingtoneParseException;

	/**
	 * Returns the whole chunk, header included; an empty optional chunk gives no bytes.
	 */
	public byte[] convert() throws RingtoneConvertException;
	
}
