package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.Options;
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
		PolyRingtone polyRingtone = RingtoneUtils.getPolyRingtone(ringtone);
		// the tempo event holds the bpm in one byte: a faster ringtone takes CMX's tempo first
		if (60000000 / polyRingtone.getScore().getTempo() > 255)
			polyRingtone.changeTempo(480000, 48);
		return new MFIFile().createFromRingtone(polyRingtone, options).convert();
	}
}
