/*
 * Encodes a ringtone to AAC by calling an external encoder chosen in the environment
 * configuration. convert first parses the options into fields and then reads the encoder and
 * ffmpeg settings. It sends 3GP output to an ffmpeg-based converter and all other output to a
 * FAAC-based one. The parsed settings are kept in instance fields between these steps and are
 * overwritten on every convert call.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.common.StringUtils;
import com.norvitra.rtcreator.Environment;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConstants;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.codecs.external.FileBasedFAACConverter;
import com.norvitra.rtcreator.codecs.external.FileBasedFfmpegConverter;
import com.norvitra.rtcreator.sound.mp3.ID3TagHandler;

public class AACConverter extends PCMConverter 
{
	public static final String FAAC = "faac";
	public static final String FFMPEG = "ffmpeg";
	
	/**
	 * Parsed as a float and then truncated, e.g. "32.5" gives 32.
	 */
	private int bitRate;
	
	private boolean packIntoMpeg4;
	private boolean packInto3gp;
	private boolean disableID3V1tag;
	private boolean disableID3V2tag;
	private int sampleRate;
	
	private String aacConverterName;
	private String aacConverterPath;
	
	private String ffmpegConverterName;
	private String ffmpegConverterPath;
	
	protected String getDefaultBitrateString() {
		return " 32".trim();
	}
	
	protected String[] getOptions()
	{
		return RingtoneConstants.AAC_OPTIONS;
	}
	
	/**
	 * The two container options exclude each other, so asking for both fails before any encoder
	 * runs. A checked ID3 option sets the matching disable flag.
	 */
	public void parseConversionOptions(Options options) 
	{
		bitRate = (int)Float.parseFloat(getBitrateFromOptions(options));
		
		sampleRate = getSampleRateFromOptions(options);	
		
		packIntoMpeg4 = options.checked(" MPEG4_CONTAINER");
		packInto3gp = options.checked(" 3GP_CONTAINER");
		
		if (packIntoMpeg4  && packInto3gp)
		{
			throw new RingtoneConvertException("Using of both options ( MPEG4_CONTAINER, 3GP_CONTAINER is not allowed. Use one of them");
		}
		
		disableID3V1tag = options.checked(" ID3V1-TAG");
		disableID3V2tag = options.checked(" ID3V2-TAG");
	}
	
	/**
	 * An empty name means no encoder is set up and stops the conversion. convert calls this on
	 * every path, including 3GP, which doesn't use these values.
	 */
	public void parseAacConverterConfiguration()
	{
		String[] aacConverterConfig = Environment.getAACConverterConfig();
		
		if (aacConverterConfig[0].equals(""))
		{
			throw new RingtoneConvertException("AAC Converter is not configured!");
		}
		aacConverterName = aacConverterConfig[0];
		aacConverterPath = aacConverterConfig[1];
	}
	
	private void parseFfmpegConfiguration()
	{
		String[] ffmpegConverterConfig = Environment.getFfmpegConverterConfig();
		// ffmpeg settings are optional here. They are only required on the 3GP path, where
		// convertUsingFfmpeg checks them; an empty one is kept too, so none stays from an
		// earlier conversion.
		ffmpegConverterName = ffmpegConverterConfig[0];
		ffmpegConverterPath = ffmpegConverterConfig[1];
	}

	/**
	 * Options must be parsed before the branch reads packInto3gp, and both configurations are
	 * loaded before either encoder path reads its fields.
	 */
	public byte[] convert(Ringtone ringtone, Options options) 
	{
		parseConversionOptions(options);
		
		parseAacConverterConfiguration();
		parseFfmpegConfiguration();
		
		if (packInto3gp)
		{
			return convertUsingFfmpeg(ringtone, options);
		}
		else
		{
			//packIntoMpeg4 or simple AAC encoding
			return convertUsingFaac(ringtone);
		}
	}
	
	private byte[] convertUsingFfmpeg(Ringtone ringtone,
			Options options) 
	{
		// Name and path are checked here and not when they are read, so only 3GP output needs
		// ffmpeg configured.
		if (StringUtils.isNullOrEmpty(ffmpegConverterName))
		{
			throw new RingtoneConvertException("Ffmpeg converter is not configured properly! converter name is not set");
		}
		
		if (StringUtils.isNullOrEmpty(ffmpegConverterPath))
		{
			throw new RingtoneConvertException("Ffmpeg converter is not configured properly! converter path is not set");
		}
		
		// Only the name "ffmpeg", in any case, is accepted; any other configured name fails.
		if (ffmpegConverterName.equalsIgnoreCase(FFMPEG))
		{
			FileBasedFfmpegConverter converter = new FileBasedFfmpegConverter();
			converter.setConverterPath(ffmpegConverterPath);
			converter.setBitRate(bitRate);
			converter.setSampleRate(sampleRate);
			return converter.convert(ringtone);
		}
		else
		{
			throw new RingtoneConvertException("Unsupported FFMPEG encoder used");
		}		
	}

	private byte[] convertUsingFaac(Ringtone ringtone)
	{
		// Only "faac", in any case, is supported. The encoder also gets the metadata and the
		// MPEG-4 flag.
		if (aacConverterName.equalsIgnoreCase(FAAC))
		{
			FileBasedFAACConverter converter = new FileBasedFAACConverter();
			
			converter.setConverterPath(aacConverterPath);
			converter.setBitRate(bitRate);
			converter.setSampleRate(sampleRate);
			converter.setPackIntoMpeg4Flag(packIntoMpeg4);
			
			converter.setMetaInfo(ringtone.getMetaInfo());
			
			byte[] converted = converter.convert(ringtone);
			
			// Raw AAC output gets ID3 tags here; MPEG-4 output is returned as the encoder made it,
			// and its metadata went through setMetaInfo.
			if (!packIntoMpeg4)
			{
				converted = ID3TagHandler.attachID3Tags(converted, 
						ringtone.getMetaInfo(), disableID3V1tag, disableID3V2tag);
			}
			return converted;
		}
		else
		{
			throw new RingtoneConvertException("Unsupported AAC encoder used");
		}
	}

	/**
	 * Lists the encoder name that convertUsingFaac accepts.
	 */
	public static String[] getSupportedCodecs() 
	{
		return new String[] {FAAC};
	}
}
