package com.norvitra.rtcreator.codecs;

/**
 * Holds only the codec list of the options dialog's codec tab; no codec is supported yet.
 */
public class AMRWBParser
{
	public static String[] getSupportedCodecs()
	{
		return new String[] {};
	}
}
