package com.norvitra.rtcreator.math;

/**
 * Turns samples into encoded bytes and back.
 */
public interface Codec
{
	public byte[] encode(int[] data);

	public int[] decode(byte[] data);
}
