package com.norvitra.rtcreator;

/**
 * Thrown when a ringtone can't be written in the requested format.
 */
public class RingtoneConvertException extends RuntimeException
{
	public RingtoneConvertException(String message)
	{
		super(message);
	}

	public RingtoneConvertException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
