/*
 * Decodes AAC input by running a configured external FAAD decoder. It then replaces the decoded
 * ringtone's metadata with what the ID3 v1 and v2 tags in the same bytes give. accepts takes ADTS
 * streams and AAC in MP4, and getFormatInfo always answers "AAC".
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.Environment;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.RingtoneParser;
import com.norvitra.rtcreator.codecs.external.FileBasedFAADParser;
import com.norvitra.rtcreator.sound.aac.AACMP4Ringtone;
import com.norvitra.rtcreator.sound.aac.ADTSRingtone;
import com.norvitra.rtcreator.sound.mp3.ID3TagFirstVersion;
import com.norvitra.rtcreator.sound.mp3.ID3TagHandler;
import com.norvitra.rtcreator.sound.mp3.ID3TagSecondVersion;

public class AACParser implements RingtoneParser 
{
	public static final String DECODER_NAME = "faad";
	
	public static String[] getSupportedCodecs()
	{
		return new String[] {DECODER_NAME};
	}

	public Ringtone parse(byte[] ringtoneBytes) 
	{
		String[] aacParserConfig = Environment.getAACParserConfig();
		
		if (aacParserConfig[0].equals(""))
		{
			throw new RingtoneParseException("AAC parser is not configured!");	
		}
		
		// Only "faad", in any case, is supported; config[1] is the path handed to the decoder.
		if (aacParserConfig[0].equalsIgnoreCase(DECODER_NAME))
		{
			FileBasedFAADParser parser = new FileBasedFAADParser(aacParserConfig[1]);
			Ringtone result = parser.parse(ringtoneBytes);
			ID3TagHandler tagHandler = new ID3TagHandler();
			ID3TagFirstVersion firstVersion = tagHandler.parseID3TagFirstVersion(ringtoneBytes);
			ID3TagSecondVersion secondVersion = tagHandler.parseID3TagSecondVersion(ringtoneBytes);
			
			// clearAll drops whatever the decoder filled in, so the metadata comes only from the
			// ID3 tags.
			result.getMetaInfo().clearAll();
			result.getMetaInfo().putAll(ID3TagHandler.createMetaInformation(firstVersion, secondVersion));
			
			return result;
		}
		else
		{
			throw new RingtoneParseException("Unsupported AAC decoder used");
		}
	}

	public boolean accepts(byte[] ringtoneBytes) 
	{
		return ADTSRingtone.accepts(ringtoneBytes) || 
				AACMP4Ringtone.accepts(ringtoneBytes);
	}

	public String getFormatInfo(byte[] ringtoneBytes) 
	{
		return "AAC";
	}
}
