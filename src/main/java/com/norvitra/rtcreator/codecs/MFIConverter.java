package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.sound.mfi.MFIFile;
import com.norvitra.rtcreator.utils.RingtoneUtils;

/**
 * Writes MFi files; wave data goes in as Yamaha ADPCM.
 */
public class MFIConverter extends AbstractRingtoneConverter 
{
	public byte[] convert(Ringtone ringtone, Options options) 
	{
		PolyRingtone rt = null;
		
		if (ringtone instanceof PolyRingtone)
		{
			rt = (PolyRingtone)ringtone;
		}
		else if (ringtone instanceof MonoRingtone)
		{
			rt = RingtoneUtils.getPolyRingtone((MonoRingtone)ringtone);
		}
		else
		{
			rt = RingtoneUtils.getPolyRingtone((PCMRingtone)ringtone);
		}

		return new MFIFile().createFromRingtone(rt, options).convert();
	}
}
