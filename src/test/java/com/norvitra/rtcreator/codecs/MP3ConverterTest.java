package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneMetaInformation;
import com.norvitra.rtcreator.sound.mp3.ID3TagHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;

import junit.framework.TestCase;

/**
 * MP3 output through lame (/usr/bin/lame).
 */
public class MP3ConverterTest extends TestCase
{
	/**
	 * One second of 16-bit stereo at 44100 Hz, 440 Hz left and 660 Hz right, titled "Tone" by
	 * "Band".
	 */
	static Ringtone stereoTone()
	{
		ByteBuffer wave = ByteBuffer.allocate(44 + 44100 * 4).order(ByteOrder.LITTLE_ENDIAN);
		wave.put("RIFF".getBytes()).putInt(36 + 44100 * 4).put("WAVEfmt ".getBytes()).putInt(16);
		wave.putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16);
		wave.put("data".getBytes()).putInt(44100 * 4);
		for (int i = 0; i < 44100; i++)
		{
			wave.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100)));
			wave.putShort((short) (8000 * Math.sin(2 * Math.PI * 660 * i / 44100)));
		}
		Ringtone ringtone = Ringtone.openRingtone(wave.array());
		ringtone.getMetaInfo().getMetaInfo().put(RingtoneMetaInformation.TITLE, "Tone");
		ringtone.getMetaInfo().getMetaInfo().put(RingtoneMetaInformation.ARTIST, "Band");
		return ringtone;
	}

	/**
	 * The meta information of the ID3 tags, with null for a missing tag.
	 */
	static Hashtable[] readTags(byte[] data)
	{
		ID3TagHandler handler = new ID3TagHandler();
		return new Hashtable[] {
			handler.hasID3TagFirstVersion(data) ? ID3TagHandler.createMetaInformation(handler.parseID3TagFirstVersion(data), null) : null,
			handler.hasID3TagSecondVersion(data) != -1 ? ID3TagHandler.createMetaInformation(null, handler.parseID3TagSecondVersion(data)) : null};
	}

	protected void setUp()
	{
		System.setProperty("rtc.converter.mp3.name", "lame");
		System.setProperty("rtc.converter.mp3.path", "/usr/bin/lame");
	}

	protected void tearDown()
	{
		System.clearProperty("rtc.converter.mp3.name");
		System.clearProperty("rtc.converter.mp3.path");
	}

	/**
	 * The first frame after the ID3v2 tag: lame's "Info" (constant) or "Xing" (average bitrate)
	 * frame, with the stream's MPEG version, bitrate, rate and channel mode.
	 */
	private static String frameHeader(byte[] mp3)
	{
		int start = new ID3TagHandler().hasID3TagSecondVersion(mp3);
		int header = ByteBuffer.wrap(mp3, start, 4).getInt();
		String tag = new String(mp3, start, 64).indexOf("Xing") >= 0 ? "Xing" : "Info";
		// version (3 = MPEG-1, 2 = MPEG-2), bitrate index, sampling rate index, channel mode
		return tag + " " + ((header >> 19) & 3) + " " + ((header >> 12) & 15) + " " + ((header >> 10) & 3) + " " + ((header >> 6) & 3);
	}

	public void testConstantBitrateMonoResampled()
	{
		byte[] mp3 = stereoTone().getRingtoneBytes("MP3 128 MONO FREQUENCY-22050");
		// MPEG-2 at 22050 Hz (index 0), 128 kbit/s (index 12), mono (3)
		assertEquals("Info 2 12 0 3", frameHeader(mp3));
		Hashtable[] tags = readTags(mp3);
		assertEquals("Tone", tags[0].get(RingtoneMetaInformation.TITLE));
		assertEquals("Band", tags[1].get(RingtoneMetaInformation.ARTIST));
		assertFalse(new AACParser().accepts(mp3));
	}

	public void testAverageBitrateStereo()
	{
		// a stereo source is written as joint stereo (1) unless STEREO (0) is asked
		assertEquals("Xing 3 9 0 0", frameHeader(stereoTone().getRingtoneBytes("MP3 ABR 128 STEREO")));
	}

	public void testID3TagOptions()
	{
		Hashtable[] tags = readTags(stereoTone().getRingtoneBytes("MP3 ID3V1-TAG"));
		assertNull(tags[0]);
		assertEquals("Tone", tags[1].get(RingtoneMetaInformation.TITLE));
		tags = readTags(stereoTone().getRingtoneBytes("MP3 ID3V2-TAG"));
		assertEquals("Band", tags[0].get(RingtoneMetaInformation.ARTIST));
		assertNull(tags[1]);
	}
}
