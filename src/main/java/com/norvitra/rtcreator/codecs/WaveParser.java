/*
 * Parses a RIFF WAVE byte array into a PCMRingtone: it walks the chunks after the RIFF header,
 * keeps the fmt fields and the data bytes, turns the data into int samples by encoding and splits
 * the interleaved frames into one WaveChannel per channel. parse calls accepts first, and any file
 * it cannot read ends in RingtoneParseException.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.RingtoneParser;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;
import com.norvitra.rtcreator.math.ALawCodec;
import com.norvitra.rtcreator.math.MuLawCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads RIFF WAVE: PCM with 8 (unsigned) or 16 bits per sample, A-law and mu-law. Companded data
 * is decoded to 16-bit samples.
 */
public class WaveParser implements RingtoneParser
{
	private static final int FORMAT_PCM = 1;
	private static final int FORMAT_ALAW = 6;
	private static final int FORMAT_MULAW = 7;

	public PCMRingtone parse(byte[] ringtoneBytes)
	{
		if (!accepts(ringtoneBytes))
		{
			throw new RingtoneParseException("Not a RIFF WAVE file");
		}
		ByteBuffer in = ByteBuffer.wrap(ringtoneBytes).order(ByteOrder.LITTLE_ENDIAN);
		// Skips "RIFF", the file length and "WAVE", four bytes each.
		in.position(12);
		int format = -1;
		int channelCount = 0;
		int samplingRate = 0;
		int bitsPerSample = 0;
		byte[] data = null;
		// Chunks are an id, a little-endian length and the data, padded to an even length.
		while (in.remaining() >= 8)
		{
			String id = new String(ringtoneBytes, in.position(), 4);
			in.getInt();
			int size = in.getInt();
			int start = in.position();
			if (id.equals("fmt "))
			{
				// Masked to 0..65535 so a large tag is never negative, which the check below would
				// take for a missing fmt chunk.
				format = in.getShort() & 0xFFFF;
				channelCount = in.getShort();
				samplingRate = in.getInt();
				// byte rate and block align follow from the other fields
				in.getInt();
				in.getShort();
				bitsPerSample = in.getShort();
			}
			else if (id.equals("data"))
			{
				// A length beyond the bytes left, as in a cut-off file, is shortened to what
				// remains.
				data = NumericUtils.partOfArray(ringtoneBytes, start, Math.min(size, in.remaining()));
			}
			// An odd size also skips its pad byte, e.g. size 5 moves on 6 bytes; the min keeps an
			// oversized length from moving past the end.
			in.position(Math.min(in.limit(), start + size + (size & 1)));
		}
		if (format < 0 || data == null || channelCount < 1)
		{
			throw new RingtoneParseException("WAVE file lacks its fmt or data chunk");
		}

		int[] samples;
		if (format == FORMAT_PCM && bitsPerSample == 8)
		{
			samples = new int[data.length];
			for (int i = 0; i < samples.length; i++)
			{
				// 8-bit PCM is unsigned with 128 as silence, so 0..255 becomes -128..127.
				samples[i] = (data[i] & 0xFF) - 128;
			}
		}
		else if (format == FORMAT_PCM && bitsPerSample == 16)
		{
			// An odd trailing byte is dropped.
			samples = new int[data.length / 2];
			ByteBuffer pcm = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < samples.length; i++)
			{
				samples[i] = pcm.getShort();
			}
		}
		else if (format == FORMAT_ALAW || format == FORMAT_MULAW)
		{
			samples = format == FORMAT_ALAW ? new ALawCodec().decode(data) : new MuLawCodec().decode(data);
			// The codecs give 16-bit values, so the channels report 16 bits, not the header's
			// value.
			bitsPerSample = 16;
		}
		else
		{
			throw new RingtoneParseException("Unsupported WAVE encoding: format " + format + ", " + bitsPerSample + " bits");
		}

		// Frames interleave one sample per channel.
		WaveChannel[] channels = new WaveChannel[channelCount];
		for (int c = 0; c < channelCount; c++)
		{
			// Integer division drops a partial last frame, e.g. 7 samples in 2 channels give 3
			// each.
			int[] channelSamples = new int[samples.length / channelCount];
			for (int i = 0; i < channelSamples.length; i++)
			{
				channelSamples[i] = samples[i * channelCount + c];
			}
			channels[c] = new WaveChannel(samplingRate, bitsPerSample, channelSamples);
		}
		PCMRingtone result = new PCMRingtone();
		result.setWave(new Wave(channels));
		return result;
	}

	public boolean accepts(byte[] ringtoneBytes)
	{
		return ringtoneBytes.length >= 12 && new String(ringtoneBytes, 0, 4).equals("RIFF")
				&& new String(ringtoneBytes, 8, 4).equals("WAVE");
	}

	public String getFormatInfo(byte[] ringtoneBytes)
	{
		return "WAVE";
	}
}
