package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.Environment;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.codecs.external.FileBasedQCPConverter;

/**
 * Encodes a PCM ringtone as a QCP file of fixed full-rate QCELP-13K packets through an external
 * encoder (" FFR", the only mode used).
 */
public class QCPConverter extends AbstractRingtoneConverter
{
	public static final String ENCODER_NAME = "qcelp";
	
	public static String[] getSupportedCodecs()
	{
		return new String[] {ENCODER_NAME};
	}

	public byte[] convert(Ringtone ringtone, Options options) 
	{
		String[] qcpConverterConfig = Environment.getQCPConverterConfig();
		
		if (qcpConverterConfig[0].equals(""))
		{
			throw new RingtoneConvertException("QCP converter is not configured!");
		}
		
		if (qcpConverterConfig[0].equalsIgnoreCase(ENCODER_NAME))
		{
			// Element 1 of the configuration is the encoder path.
			return new FileBasedQCPConverter(qcpConverterConfig[1]).convert(ringtone);
		}
		else
		{
			throw new RingtoneConvertException("Unsupported QCP encoder used");
		}
	}
}
