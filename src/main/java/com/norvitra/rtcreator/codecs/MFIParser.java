package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.RingtoneParser;
import com.norvitra.rtcreator.sound.mfi.MFIFile;

/**
 * Reads MFi files (starting with "melo") into a PolyRingtone.
 */
public class MFIParser implements RingtoneParser 
{
	public Ringtone parse(byte[] ringtoneBytes) 
	{
		try
		{
			return new MFIFile(ringtoneBytes).convertToRingtone();
		}
		catch (IndexOutOfBoundsException ex)
		{
			// A file cut short leaves no whole track, or an event running past its track.
			throw new RingtoneParseException("Invalid MFi file", ex);
		}
	}

	public boolean accepts(byte[] ringtoneBytes) 
	{
		return ringtoneBytes.length >= 4 && new String(ringtoneBytes, 0, 4).equals("melo");
	}

	public String getFormatInfo(byte[] ringtoneBytes) 
	{
		return "MFi";
	}
}
