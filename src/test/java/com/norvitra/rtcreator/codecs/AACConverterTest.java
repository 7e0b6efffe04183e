/*
 * Tests AAC output and input through external programs named in system properties. setUp points
 * the AAC converter, ffmpeg and the AAC parser at their programs, and tearDown clears those
 * properties so later tests see none. Tests convert MP3ConverterTest's stereo tone to ADTS, MPEG-4
 * or 3GP and read it back by content, checking rate, channels and tags. Others blank a setting and
 * check the refusal message, or build minimal MP4 box trees to see what AACParser accepts.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneMetaInformation;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.sound.aac.ADTSFrameHeader;
import com.norvitra.rtcreator.sound.aac.AACMP4Ringtone;
import com.norvitra.rtcreator.sound.mp3.ID3TagHandler;

import java.nio.ByteBuffer;
import java.util.Hashtable;

import junit.framework.TestCase;

/**
 * AAC output through faac (the stubs/faac stand-in) and ffmpeg, and AAC input through faad.
 */
public class AACConverterTest extends TestCase
{
	/**
	 * Each row is a property prefix, the program name and its path; setUp and tearDown append
	 * ".name" and ".path" to the prefix.
	 */
	private static final String[][] SETTINGS = {
		{"rtc.converter.aac", "faac", "stubs/faac"},
		{"rtc.converter.ffmpeg", "ffmpeg", "/usr/bin/ffmpeg"},
		{"rtc.parser.aac", "faad", "/usr/bin/faad"}};

	protected void setUp()
	{
		for (int i = 0; i < SETTINGS.length; i++)
		{
			System.setProperty(SETTINGS[i][0] + ".name", SETTINGS[i][1]);
			System.setProperty(SETTINGS[i][0] + ".path", SETTINGS[i][2]);
		}
	}

	protected void tearDown()
	{
		for (int i = 0; i < SETTINGS.length; i++)
		{
			System.clearProperty(SETTINGS[i][0] + ".name");
			System.clearProperty(SETTINGS[i][0] + ".path");
		}
	}

	public void testADTSWithID3TagsOpenedByContent()
	{
		byte[] aac = MP3ConverterTest.stereoTone().getRingtoneBytes("AAC 64 FREQUENCY-22050");
		// The result is used below as the offset of the first ADTS frame after the ID3v2 tag, so a
		// positive value also shows the tag was written.
		int start = new ID3TagHandler().hasID3TagSecondVersion(aac);
		assertTrue(start > 0);
		assertEquals(22050, ADTSFrameHeader.calcSamplingRate(aac, start));
		// the private bit follows the sampling frequency index, whose last bit is 1 at 22050 Hz
		assertEquals(0, ADTSFrameHeader.getPrivateBit(aac, start));
		assertEquals("Tone", MP3ConverterTest.readTags(aac)[0].get(RingtoneMetaInformation.TITLE));

		// faad may give a rate this low out doubled (implicit SBR), so the length is checked in seconds
		PCMRingtone decoded = (PCMRingtone) Ringtone.openRingtone(aac);
		assertEquals(2, decoded.getChannelCount());
		assertEquals(1.0, (double) decoded.getWave().getChannel(0).getLength() / decoded.getSamplingRate(), 0.1);
		assertEquals("Tone", decoded.getMetaInfo().getStringInfo(RingtoneMetaInformation.TITLE));
		assertEquals("Band", decoded.getMetaInfo().getStringInfo(RingtoneMetaInformation.ARTIST));
	}

	public void testMPEG4ContainerWithMetadataOpenedByContent()
	{
		byte[] mp4 = MP3ConverterTest.stereoTone().getRingtoneBytes("AAC 64 MPEG4_CONTAINER");
		assertTrue(AACMP4Ringtone.accepts(mp4));
		Hashtable[] tags = MP3ConverterTest.readTags(mp4);
		// In the MPEG-4 container neither slot returned by readTags is filled, yet the artist text
		// is still inside the file, as the search for "Band" shows.
		assertNull(tags[0]);
		assertNull(tags[1]);
		assertTrue(new String(mp4).indexOf("Band") > 0);

		PCMRingtone decoded = (PCMRingtone) Ringtone.openRingtone(mp4);
		assertEquals(44100, decoded.getSamplingRate());
		assertEquals(2, decoded.getChannelCount());
	}

	/**
	 * The codec settings are read again by each conversion.
	 */
	public void test3GPContainerThroughFfmpeg()
	{
		Ringtone ringtone = MP3ConverterTest.stereoTone();
		byte[] threeGP = ringtone.getRingtoneBytes("AAC 64 3GP_CONTAINER");
		assertEquals("ftyp3gp", new String(threeGP, 4, 7));
		assertTrue(new AACParser().accepts(threeGP));
		// one second at 64 kbit/s is 8000 bytes
		assertTrue(threeGP.length > 7000);

		// Blanking first the path, then the name, gives the matching message each time, since each
		// conversion reads the settings again.
		System.setProperty("rtc.converter.ffmpeg.path", "");
		assertConvertRefused(ringtone, "AAC 64 3GP_CONTAINER", "Ffmpeg converter is not configured properly! converter path");
		System.setProperty("rtc.converter.ffmpeg.name", "");
		assertConvertRefused(ringtone, "AAC 64 3GP_CONTAINER", "Ffmpeg converter is not configured properly! converter name");
	}

	/**
	 * An MP4 file is taken only when a track holds AAC ("mp4a"), not AMR ("samr").
	 */
	public void testMP4AcceptedOnlyWithAAC()
	{
		assertTrue(new AACParser().accepts(mp4With("mp4a")));
		assertFalse(new AACParser().accepts(mp4With("samr")));
	}

	private static byte[] mp4With(String sampleEntry)
	{
		// A 24-byte ftyp box, five nested container headers of 8 bytes, a 16-byte stsd header and
		// one 8-byte sample entry: 24 + 40 + 16 + 8 bytes.
		ByteBuffer box = ByteBuffer.allocate(24 + 40 + 16 + 8);
		box.putInt(24).put("ftyp3gp4".getBytes()).putInt(0).put("3gp4isom".getBytes());
		String[] containers = {"moov", "trak", "mdia", "minf", "stbl"};
		for (int i = 0; i < containers.length; i++)
		{
			// Each container's size covers its header and everything after it: moov is 64 bytes
			// and each level in is 8 smaller, down to stbl at 32, which holds the 24-byte stsd.
			box.putInt(64 - i * 8).put(containers[i].getBytes());
		}
		// stsd has a version-and-flags word of 0 and an entry count of 1, followed by the one
		// sample entry whose four-character type decides acceptance.
		box.putInt(24).put("stsd".getBytes()).putInt(0).putInt(1);
		box.putInt(8).put(sampleEntry.getBytes());
		return box.array();
	}

	public void testRefusals()
	{
		Ringtone ringtone = MP3ConverterTest.stereoTone();
		assertConvertRefused(ringtone, "AAC MPEG4_CONTAINER 3GP_CONTAINER", "Using of both options");
		System.setProperty("rtc.converter.aac.name", "");
		assertConvertRefused(ringtone, "AAC", "AAC Converter is not configured!");

		// With the parser name blank, the ADTS bytes below must fail with the parser's own message
		// rather than a generic one.
		System.setProperty("rtc.parser.aac.name", "");
		try
		{
			// an ADTS frame header
			Ringtone.openRingtone(new byte[] {(byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80, 0x01, 0x1f, (byte) 0xfc});
			fail();
		}
		catch (RingtoneParseException e)
		{
			assertEquals("AAC parser is not configured!", e.getMessage());
		}
	}

	/**
	 * Passes only when the conversion throws RingtoneConvertException with a message starting with
	 * the given text; on failure the full message is shown.
	 */
	private static void assertConvertRefused(Ringtone ringtone, String formatAndOptions, String message)
	{
		try
		{
			ringtone.getRingtoneBytes(formatAndOptions);
			fail();
		}
		catch (RingtoneConvertException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
