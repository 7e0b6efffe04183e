package com.norvitra.rtcreator;

/**
 * Reads one ringtone format.
 */
public interface RingtoneParser
{
	public Ringtone parse(byte[] ringtoneBytes);

	/**
	 * True when the bytes look like this parser's format; used to open a ringtone by content.
	 */
	public boolean accepts(byte[] ringtoneBytes);

	public String getFormatInfo(byte[] ringtoneBytes);
}
