/*
 * Tests the WAVE reader and writer on RIFF data built in memory: riff lays out a 44-byte header
 * before the samples, and stereoRamp fills it with a ramp whose right channel mirrors the left.
 * The data is opened by format name, by content, from a file or straight from bytes. It is also
 * written back resampled and mixed to mono, as u-law and A-law, and as 8-bit PCM, and each result
 * is read again. Malformed input must be refused by accepts or by parse.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.WaveChannel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import junit.framework.TestCase;

public class WaveParserTest extends TestCase
{
	/**
	 * A RIFF WAVE file with a fmt and a data chunk.
	 */
	static byte[] riff(int format, int channels, int rate, int bits, byte[] data)
	{
		// 44 bytes are the RIFF header (12), the fmt chunk (8 + 16) and the data chunk header (8);
		// RIFF fields are little endian.
		ByteBuffer out = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
		// plus the data.
		out.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes());
		out.put("fmt ".getBytes()).putInt(16).putShort((short) format).putShort((short) channels);
		// Byte rate and block align follow from the other fields; stereo 16-bit at 11025 Hz gives
		// 44100 bytes per second and 4 bytes per frame.
		out.putInt(rate).putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
		out.put("data".getBytes()).putInt(data.length).put(data);
		return out.array();
	}

	/**
	 * One second of 16-bit stereo at 11025 Hz: a rising ramp left, its negation right.
	 */
	static byte[] stereoRamp()
	{
		ByteBuffer data = ByteBuffer.allocate(11025 * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 11025; i++)
		{
			// Sample i is 2i on the left and -2i on the right, so it reaches at most 22048 and
			// fits a short; the right sample 100 is -200.
			data.putShort((short) (i * 2)).putShort((short) (-i * 2));
		}
		return riff(1, 2, 11025, 16, data.array());
	}

	private static File tempFile() throws IOException
	{
		File file = File.createTempFile("wave", ".wav");
		// Each test gets its own file, removed when the JVM exits.
		file.deleteOnExit();
		return file;
	}

	public void testOpenByNameAndByContent() throws IOException
	{
		File file = tempFile();
		IOUtils.saveByteArrayContentsToFile(file, stereoRamp());
		// One open names the format; the other must detect WAVE from the file's content.
		PCMRingtone byName = (PCMRingtone) Ringtone.openRingtone("WAVE", file.getPath());
		PCMRingtone byContent = (PCMRingtone) Ringtone.openRingtone(file.getPath());
		assertEquals(11025, byName.getSamplingRate());
		assertEquals(2, byName.getChannelCount());
		assertEquals(16, byName.getWave().getBitsPerSample());
		assertEquals(11025, byContent.getSamplingRate());
		WaveChannel right = byContent.getWave().getChannel(1);
		assertEquals(11025, right.getLength());
		assertEquals(-200, right.getSample(100));
	}

	public void testSaveAndReadBack() throws IOException
	{
		Ringtone ramp = Ringtone.openRingtone(stereoRamp());

		File file = tempFile();
		// 11025 frames resampled to 8000 Hz give one second of 8000 samples.
		ramp.saveRingtone("WAVE FREQUENCY-8000 MONO", file.getPath());
		PCMRingtone mono = (PCMRingtone) Ringtone.openRingtone(file.getPath());
		assertEquals(8000, mono.getSamplingRate());
		assertEquals(1, mono.getChannelCount());
		assertEquals(16, mono.getWave().getBitsPerSample());
		assertEquals(8000, mono.getWave().getChannel(0).getLength());
		// Left and right cancel out in the mix.
		assertEquals(0, mono.getWave().getChannel(0).getSample(4000));

		byte[] ulaw = ramp.getRingtoneBytes("WAVE ULAW");
		// Offset 20 is the fmt chunk's format code (7 for mu-law in WAVE) and offset 34 its bits
		// per sample, 8 here.
		assertEquals(7, ulaw[20]);
		assertEquals(8, ulaw[34]);
		PCMRingtone ulawBack = (PCMRingtone) Ringtone.openRingtone(ulaw);
		assertEquals(11025, ulawBack.getSamplingRate());
		assertEquals(2, ulawBack.getChannelCount());
		// Left sample 5000 of the ramp is 10000; u-law companding loses precision, hence the
		// tolerance of 300.
		assertEquals(10000, ulawBack.getWave().getChannel(0).getSample(5000), 300);

		byte[] alaw = ramp.getRingtoneBytes("WAVE ALAW MONO");
		// Format code 6 is A-law.
		assertEquals(6, alaw[20]);
		PCMRingtone alawBack = (PCMRingtone) Ringtone.openRingtone(alaw);
		assertEquals(1, alawBack.getChannelCount());
		assertEquals(0, alawBack.getWave().getChannel(0).getSample(5000), 16);
	}

	/**
	 * 8-bit PCM is unsigned with 128 as silence, and is written back as 8 bits.
	 */
	public void testEightBitPcm()
	{
		// As unsigned 8-bit samples 0x80 reads as 0, 0xFF as 127 and 0x00 as -128.
		byte[] bytes = riff(1, 1, 8000, 8, new byte[] {(byte) 0x80, (byte) 0xFF, 0x00, 0x10});
		PCMRingtone tone = new WaveParser().parse(bytes);
		WaveChannel channel = tone.getWave().getChannel(0);
		assertEquals(8, channel.getBitsPerSample());
		assertEquals(0, channel.getSample(0));
		assertEquals(127, channel.getSample(1));
		assertEquals(-128, channel.getSample(2));
		// Writing back must reproduce the input byte for byte, header included.
		assertTrue(java.util.Arrays.equals(bytes, tone.getRingtoneBytes("WAVE")));
	}

	public void testRejectedInput()
	{
		WaveParser parser = new WaveParser();
		// A RIFF file of type AVI rather than WAVE is not accepted.
		assertFalse(parser.accepts("RIFF\0\0\0\0AVI LIST".getBytes()));
		try
		{
			// format 2 is MS ADPCM
			parser.parse(riff(2, 1, 8000, 4, new byte[16]));
			fail("unsupported encoding");
		}
		catch (RingtoneParseException expected)
		{
		}
		try
		{
			// The header is complete and of type WAVE, but no fmt or data chunk follows.
			parser.parse(new byte[] {'R', 'I', 'F', 'F', 4, 0, 0, 0, 'W', 'A', 'V', 'E'});
			fail("no chunks");
		}
		catch (RingtoneParseException expected)
		{
		}
	}
}
