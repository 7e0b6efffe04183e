package com.norvitra.rtcreator;

/**
 * Thrown when a ringtone can't be read.
 */
public class RingtoneParseException extends RuntimeException
{
	public RingtoneParseException(String message)
	{
		super(message);
	}

	public RingtoneParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
