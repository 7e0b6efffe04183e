/*
 * Encodes a ringtone to MP3 through an external LAME encoder named in the environment
 * configuration. The bit rate, bit-rate mode, channel count and sampling rate are read from the
 * options and passed to it. ID3 tags built from the ringtone's metadata are then attached to the
 * encoder output. Any encoder name other than "lame", in any case, is rejected.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.Environment;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConstants;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.codecs.external.FileBasedLameConverter2;
import com.norvitra.rtcreator.sound.mp3.ID3TagHandler;

/**
 * MP3 encoder.
 */
public class MP3Converter extends PCMConverter
{
	public static final String LAME = "lame";
	
	public byte[] convert(Ringtone ringtone, Options options) 
	{
		String[] mp3ConverterConfig = Environment.getMP3ConverterConfig();
		
		// An empty name means no encoder is set up; config[1] is passed to the converter as its
		// first argument.
		if (mp3ConverterConfig[0].equals(""))
		{
			throw new RingtoneConvertException("MP3 Converter is not configured!");
		}
		
		if (mp3ConverterConfig[0].equalsIgnoreCase(LAME))
		{
			String bitrate = getBitrateFromOptions(options);
			
			int channelCount = getChannelCountFromOptions(options);
			
			int samplingFrequency = getSampleRateFromOptions(options);
			
			int bitRateType = getBitRateTypeFromOptions(options);
			
			FileBasedLameConverter2 converter = new FileBasedLameConverter2(
					mp3ConverterConfig[1], bitrate, bitRateType, channelCount, samplingFrequency);
			
			byte[] mp3FileBytes = converter.convert(ringtone);
			
			// A checked ID3 option turns off the matching tag.
			boolean disableID3V1tag = options.checked(" ID3V1-TAG");
			boolean disableID3V2tag = options.checked(" ID3V2-TAG");
			
			return ID3TagHandler.attachID3Tags(mp3FileBytes, 
					ringtone.getMetaInfo(), disableID3V1tag, disableID3V2tag);
		}
		else
		{
			throw new RingtoneConvertException("Unsupported mp3 encoder used");
		}
	}

	//TODO used only by Lame 
	private int getBitRateTypeFromOptions(Options options) 
	{
		// ABR selects the average bit-rate mode; without it the mode is constant.
		return options.checked(" ABR")? FileBasedLameConverter2.BITRATE_AVERAGE : FileBasedLameConverter2.BITRATE_CONSTANT; 
	}
	
	public static String[] getSupportedCodecs()
	{
		return new String[] {LAME};
	}

	//TODO used only by Lame 
	public int getChannelCountFromOptions(Options options) 
	{
		// CHANNELS_DEFAULT when neither option is given. MONO wins if both are checked.
		int result = FileBasedLameConverter2.CHANNELS_DEFAULT;
		if (options.checked(" MONO"))
		{
			result = FileBasedLameConverter2.CHANNELS_MONO;
		}
		else if (options.checked(" STEREO"))
		{
			result = FileBasedLameConverter2.CHANNELS_STEREO;
		}
		return result;
	}
	
	protected String[] getOptions()
	{
		return RingtoneConstants.MP3_OPTIONS;
	}
	
	protected String getDefaultBitrateString() {
		return " 32";
	}
}
