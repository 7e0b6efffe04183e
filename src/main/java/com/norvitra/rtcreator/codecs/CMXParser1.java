package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.RingtoneParser;
import com.norvitra.rtcreator.sound.cmx.CMXFile;
import com.norvitra.rtcreator.sound.compact.CompactMediaFile;

/**
 * Reads CMX files (starting with "cmid") into a PolyRingtone.
 */
public class CMXParser1 implements RingtoneParser 
{
	public Ringtone parse(byte[] ringtoneBytes) 
	{
		try
		{
			return read(ringtoneBytes).convertToRingtone();
		}
		catch (IndexOutOfBoundsException ex)
		{
			// A file cut short leaves no whole track, or an event running past its track.
			throw new RingtoneParseException("Invalid " + getFormatInfo(ringtoneBytes) + " file", ex);
		}
	}

	/**
	 * Reads the file's chunks.
	 */
	CompactMediaFile read(byte[] ringtoneBytes)
	{
		return new CMXFile(ringtoneBytes);
	}

	/**
	 * The four characters the file starts with.
	 */
	String getFileHeaderString()
	{
		return "cmid";
	}

	public boolean accepts(byte[] ringtoneBytes) 
	{
		return ringtoneBytes.length >= 4 && new String(ringtoneBytes, 0, 4).equals(getFileHeaderString());
	}

	public String getFormatInfo(byte[] ringtoneBytes) 
	{
		return "CMX";
	}
}
