package com.norvitra.rtcreator;

import com.norvitra.common.IOUtils;

import java.io.File;

import junit.framework.TestCase;

public class RingtoneFormatsTest extends TestCase
{
	private File modFile;

	/**
	 * A MOD file: 20-byte title (all used), 31 sample headers of 30 bytes, song length, restart byte,
	 * 128-byte order table and the "M.K." id, with no patterns.
	 */
	protected void setUp() throws Exception
	{
		byte[] mod = new byte[20 + 31 * 30 + 2 + 128 + 4];
		System.arraycopy("Space Tune of Mars 2".getBytes(), 0, mod, 0, 20);
		mod[950] = 1;
		System.arraycopy("M.K.".getBytes(), 0, mod, 1080, 4);
		modFile = File.createTempFile("rtc", ".mod");
		modFile.deleteOnExit();
		IOUtils.saveByteArrayContentsToFile(modFile, mod);
	}

	public void testModTitleOpenedByName() throws Exception
	{
		assertEquals("Space Tune of Mars 2", Ringtone.openRingtone("MOD", modFile.getPath()).getSongName());
		// MOD is never recognised by content
		try
		{
			Ringtone.openRingtone(modFile.getPath());
			fail();
		}
		catch (RingtoneParseException expected)
		{
		}
	}

	public void testUnknownFormats() throws Exception
	{
		try
		{
			Ringtone.openRingtone("NOSUCH", modFile.getPath());
			fail();
		}
		catch (RingtoneParseException expected)
		{
		}
		try
		{
			new PolyRingtone().getRingtoneBytes("NOSUCH MONO");
			fail();
		}
		catch (RingtoneConvertException expected)
		{
		}
	}
}
