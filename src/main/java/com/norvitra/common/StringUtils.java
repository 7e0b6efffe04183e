package com.norvitra.common;

/**
 * String helpers.
 */
public class StringUtils
{
	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * Replaces every character outside printable ASCII with a space.
	 */
	public static String replaceNonPrintableCharacters(String s)
	{
		StringBuffer result = new StringBuffer(s);
		for (int i = 0; i < result.length(); i++)
		{
			char c = result.charAt(i);
			if (c < 32 || c > 126)
			{
				result.setCharAt(i, ' ');
			}
		}
		return result.toString();
	}
}
