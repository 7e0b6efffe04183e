/*
 * Decodes QCP bytes with the external decoder named in the environment's QCP parser configuration,
 * accepting only the name "ffmpeg" in any case.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.Environment;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.codecs.external.FileBasedQCPParser;

/**
 * Decodes QCP files (QCELP) through an external decoder, ffmpeg, into a PCMRingtone.
 */
public class QCPParser 
{
	public static final String DECODER_NAME = "ffmpeg";
	
	public static String[] getSupportedCodecs()
	{
		return new String[] {DECODER_NAME};
	}

	public Ringtone parse(byte[] ringtoneBytes) 
	{
		String[] qcpParserConfig = Environment.getQCPParserConfig();
		
		// Element 0 is the decoder name; an empty name means none is configured.
		if (qcpParserConfig[0].equals(""))
		{
			throw new RingtoneParseException("QCP parser is not configured!");	
		}
		
		if (qcpParserConfig[0].equalsIgnoreCase(DECODER_NAME))
		{
			// Element 1 is the decoder path, run on a temporary copy of the bytes to produce WAVE
			// output.
			return new FileBasedQCPParser(qcpParserConfig[1]).parse(ringtoneBytes);
		}
		else
		{
			throw new RingtoneParseException("Unsupported QCP decoder used");
		}
	}
}
