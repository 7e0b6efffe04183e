package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.Options;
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
		return new MFIFile().createFromRingtone(RingtoneUtils.getPolyRingtone(ringtone), options).convert();
	}
}
