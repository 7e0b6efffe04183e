package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.RingtoneConstants;

/**
 * Base of the converters that encode the PCM form of a ringtone with an external program. Reads
 * the bitrate and the output sampling rate from the options.
 */
public abstract class PCMConverter extends AbstractRingtoneConverter
{
	/**
	 * The rate of the first checked FREQUENCY option, or -1 when none is checked.
	 */
	public static int getSampleRateFromOptions(Options options)
	{
		int[] checked = options.getCheckedOptions(RingtoneConstants.FREQUENCY_OPTIONS);
		if (checked.length == 0)
		{
			return -1;
		}
		return RingtoneConstants.getFrequencyValue(RingtoneConstants.FREQUENCY_OPTIONS[checked[0]]);
	}

	/**
	 * The first checked bitrate of getOptions(), else the default, trimmed (e.g. "128").
	 */
	public String getBitrateFromOptions(Options options)
	{
		int[] checked = options.getCheckedOptions(getOptions());
		String bitrate = checked.length == 0 ? getDefaultBitrateString() : getOptions()[checked[0]];
		return bitrate.trim();
	}

	/**
	 * The bitrate options of the format, in kbit/s.
	 */
	protected abstract String[] getOptions();

	protected abstract String getDefaultBitrateString();
}
