package com.norvitra.rtcreator;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Conversion options, given as a string of space-prefixed words: flags (" MONO") and valued
 * options (" LOOP-COUNT=5"). A name is looked up trimmed and without a trailing "=", so
 * checked(" LOOP-COUNT") and checked(" LOOP-COUNT=") are both true for " LOOP-COUNT=5".
 */
public class Options
{
	/**
	 * Keys are the trimmed names without "="; values are Strings ("" for flags).
	 */
	private Hashtable optionTable = new Hashtable();

	public Options(String options)
	{
		put(options);
	}

	/**
	 * Adds every option of the string.
	 */
	public void put(String options)
	{
		StringTokenizer tokens = new StringTokenizer(options);
		while (tokens.hasMoreTokens())
		{
			String option = tokens.nextToken();
			int index = option.indexOf('=');
			if (index < 0)
			{
				optionTable.put(option, "");
			}
			else
			{
				optionTable.put(option.substring(0, index), option.substring(index + 1));
			}
		}
	}

	public boolean checked(String name)
	{
		return optionTable.containsKey(getKey(name));
	}

	/**
	 * The value of a valued option, or null when it isn't given.
	 */
	public String get(String name)
	{
		return (String) optionTable.get(getKey(name));
	}

	public Hashtable getOptionTable()
	{
		return optionTable;
	}

	/**
	 * Indices of the checked names, in ascending order.
	 */
	public int[] getCheckedOptions(String[] names)
	{
		int count = 0;
		int[] indices = new int[names.length];
		for (int i = 0; i < names.length; i++)
		{
			if (checked(names[i]))
			{
				indices[count++] = i;
			}
		}
		int[] result = new int[count];
		System.arraycopy(indices, 0, result, 0, count);
		return result;
	}

	private static String getKey(String name)
	{
		name = name.trim();
		return name.endsWith("=") ? name.substring(0, name.length() - 1) : name;
	}
}
