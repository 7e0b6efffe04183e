package com.norvitra.rtcreator;

/**
 * Option lists shared by the converters and the format options dialog.
 */
public class RingtoneConstants
{
	/**
	 * Output sampling rates. When several are checked, the first one in this order is used.
	 */
	public static final String[] FREQUENCY_OPTIONS = {" FREQUENCY-4000", " FREQUENCY-8000", " FREQUENCY-11025",
		" FREQUENCY-16000", " FREQUENCY-22050", " FREQUENCY-32000", " FREQUENCY-44100", " FREQUENCY-48000"};

	/**
	 * The rates a CMX IMA ADPCM wave may have (8, 16 or 32 kHz).
	 */
	public static final String[] CMX_ADPCM_FREQUENCY_OPTIONS = {" FREQUENCY-8000", " FREQUENCY-16000", " FREQUENCY-32000"};

	/**
	 * MP3 bitrates in kbit/s, as lame takes them.
	 */
	public static final String[] MP3_OPTIONS = {" 8", " 16", " 24", " 32", " 40", " 48", " 56", " 64", " 80", " 96",
		" 112", " 128", " 160", " 192", " 224", " 256", " 320"};

	/**
	 * AAC bitrates in kbit/s.
	 */
	public static final String[] AAC_OPTIONS = {" 16", " 24", " 32", " 48", " 64", " 80", " 96", " 128", " 160", " 192"};

	/**
	 * iMelody output options, for version 1.2 and 1.0 alike.
	 */
	public static final String[] IMELODY_OPTIONS = {" COMPACT", " CONSTANT-VOLUME", " NO-SPECIALS", " FORBID-SPECIAL-NOTES",
		" NO-CRLF", " NO-HEADERS", " NO-BEAT"};

	/**
	 * The rate in Hz of a frequency option: " FREQUENCY-8000" gives 8000.
	 */
	public static int getFrequencyValue(String option)
	{
		return Integer.parseInt(option.substring(option.indexOf("FREQUENCY-") + "FREQUENCY-".length()).trim());
	}
}
