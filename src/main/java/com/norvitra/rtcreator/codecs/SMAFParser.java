/*
 * Recognizes SMAF data by its leading "MMMD" tag and leaves all reading to SMAFFile, whose
 * convertToRingtone builds the result; parse itself does not call accepts.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParser;
import com.norvitra.rtcreator.sound.smaf.SMAFFile;

/**
 * Reads SMAF files (starting with "MMMD"), phrases included, into a PolyRingtone.
 */
public class SMAFParser implements RingtoneParser 
{
	public Ringtone parse(byte[] ringtoneBytes) 
	{
		return new SMAFFile(ringtoneBytes).convertToRingtone();
	}

	public boolean accepts(byte[] ringtoneBytes) 
	{
		// The length test keeps new String from throwing on a shorter array.
		return ringtoneBytes.length >= 4 && new String(ringtoneBytes, 0, 4).equals("MMMD");
	}

	public String getFormatInfo(byte[] ringtoneBytes) 
	{
		return "SMAF";
	}
}
