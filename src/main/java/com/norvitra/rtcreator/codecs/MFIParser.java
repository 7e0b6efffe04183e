package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.sound.compact.CompactMediaFile;
import com.norvitra.rtcreator.sound.mfi.MFIFile;

/**
 * Reads MFi files (starting with "melo"), the other compact media format, into a PolyRingtone.
 */
public class MFIParser extends CMXParser1 
{
	CompactMediaFile read(byte[] ringtoneBytes) 
	{
		return new MFIFile(ringtoneBytes);
	}

	String getFileHeaderString() 
	{
		return "melo";
	}

	public String getFormatInfo(byte[] ringtoneBytes) 
	{
		return "MFi";
	}
}
