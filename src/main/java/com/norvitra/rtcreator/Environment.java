package com.norvitra.rtcreator;

/**
 * External codec configuration. It is kept in System properties, which the options dialog writes,
 * and read on every call so changes take effect at once. Each getter returns {name, path}, with
 * "" for an unset value.
 */
public class Environment
{
	public static String[] getMP3ConverterConfig()
	{
		return getConfig("rtc.converter.mp3");
	}

	public static String[] getAACConverterConfig()
	{
		return getConfig("rtc.converter.aac");
	}

	public static String[] getAACParserConfig()
	{
		return getConfig("rtc.parser.aac");
	}

	public static String[] getFfmpegConverterConfig()
	{
		return getConfig("rtc.converter.ffmpeg");
	}

	public static String[] getQCPParserConfig()
	{
		return getConfig("rtc.parser.qcp");
	}

	public static String[] getQCPConverterConfig()
	{
		return getConfig("rtc.converter.qcp");
	}

	/**
	 * The program's output mode; 1 hides the note-based and wave-based selection buttons of the
	 * options dialog. This build has the single default mode 0.
	 */
	public static int getConverterOutput()
	{
		return 0;
	}

	private static String[] getConfig(String prefix)
	{
		return new String[] {System.getProperty(prefix + ".name", ""), System.getProperty(prefix + ".path", "")};
	}
}
