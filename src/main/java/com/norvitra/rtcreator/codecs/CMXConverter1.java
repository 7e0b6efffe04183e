/*
 * Turns any ringtone into CMX bytes. A PolyRingtone is used directly, while mono and PCM ringtones
 * are first converted to poly form. CMXFile then builds the file from it with the given options
 * and serializes it.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.sound.cmx.CMXFile;
import com.norvitra.rtcreator.utils.RingtoneUtils;

public class CMXConverter1 extends AbstractRingtoneConverter 
{
	public byte[] convert(Ringtone ringtone, Options options) 
	{
		PolyRingtone polyRingtone = null;
		
		if (ringtone instanceof PolyRingtone)
		{
			polyRingtone = (PolyRingtone)ringtone;
		}
		else if (ringtone instanceof MonoRingtone)
		{
			polyRingtone = RingtoneUtils.getPolyRingtone((MonoRingtone)ringtone);
		}
		else
		{
			// Any ringtone that is neither poly nor mono must be a PCMRingtone, or this cast
			// throws ClassCastException.
			polyRingtone = RingtoneUtils.getPolyRingtone((PCMRingtone)ringtone);
		}

		// default to IMA-ADPCM when no audio codec option is given
		if (!options.checked(" IMA-ADPCM") && !options.checked(" QCELP-13K"))
		{
			// The default is put into the caller's options object itself, so it is still set after
			// the call.
			options.put(" IMA-ADPCM");
		}

		CMXFile cmxFile = new CMXFile();
		cmxFile = (CMXFile)cmxFile.createFromRingtone(polyRingtone, options);
		return cmxFile.convert();
	}
}
