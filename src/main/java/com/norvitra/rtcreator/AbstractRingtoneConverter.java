package com.norvitra.rtcreator;

/**
 * Writes a ringtone in one format.
 */
public abstract class AbstractRingtoneConverter
{
	public abstract byte[] convert(Ringtone ringtone, Options options);
}
