/*
 * Checks that Options stores flag keys and key=value pairs and reports them through checked and
 * get. Entries are added one at a time with put, several at once in one concatenated string, or
 * through the constructor's string argument.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.Options;

import junit.framework.Assert;
import junit.framework.TestCase;

public class OptionsTest extends TestCase
{
	/**
	 * Keys carry a leading space, and value keys end in '=', so a value is written straight after
	 * its key.
	 */
	private static final String MONO_RINGTONE = " MONO_RINGTONE";

	private static final String HIGH_QUALITY = " HIGH_QUALITY";

	private static final String NUMBER_OF_MESSAGES = " NUMBER_OF_MESSAGES=";

	private static final String AUTHOR = " AUTHOR=";

	public void testPut()
	{
		Options o = new Options();
		o.put(MONO_RINGTONE);
		o.put(HIGH_QUALITY);
		o.put(NUMBER_OF_MESSAGES, new Integer(10));

		Assert.assertTrue(o.checked(MONO_RINGTONE));
		Assert.assertTrue(o.checked(HIGH_QUALITY));
		Assert.assertTrue(o.checked(NUMBER_OF_MESSAGES));
		Assert.assertEquals(10, Integer.parseInt(o.get(NUMBER_OF_MESSAGES)));
	};

	public void testPutMultipleValues()
	{
		Options o = new Options();
		o.put(MONO_RINGTONE);
		o.put(HIGH_QUALITY);
		// One string holds two pairs, so get(AUTHOR) must return only the text up to the next key;
		// the number comes back as a string and is parsed.
		o.put(AUTHOR + "Garfield" + NUMBER_OF_MESSAGES + "20");

		Assert.assertTrue(o.checked(MONO_RINGTONE));
		Assert.assertTrue(o.checked(HIGH_QUALITY));
		Assert.assertTrue(o.checked(NUMBER_OF_MESSAGES));
		Assert.assertEquals(20, Integer.parseInt(o.get(NUMBER_OF_MESSAGES)));
		Assert.assertEquals("Garfield", o.get(AUTHOR));
	};

	public void testParseString()
	{
		Options o = new Options(MONO_RINGTONE + HIGH_QUALITY
				+ NUMBER_OF_MESSAGES + "10");

		Assert.assertTrue(o.checked(MONO_RINGTONE));
		Assert.assertTrue(o.checked(HIGH_QUALITY));
		Assert.assertTrue(o.checked(NUMBER_OF_MESSAGES));
		Assert.assertEquals(10, Integer.parseInt(o.get(NUMBER_OF_MESSAGES)));
	};

	public void testNullValues()
	{
		Options o = new Options();
		// A null key and value are accepted. Afterwards both null and the empty string count as
		// checked, and get(null) yields the empty string.
		o.put(null, null);

		Assert.assertTrue(o.checked(null));
		Assert.assertTrue(o.checked(""));
		Assert.assertEquals("", o.get(null));
	};

}
