package com.norvitra.rtcreator.sound.wave;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConstants;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.math.ALawCodec;
import com.norvitra.rtcreator.math.Codec;
import com.norvitra.rtcreator.math.MuLawCodec;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a RIFF WAVE file. Options: " MONO" or " STEREO" set the channel count, a frequency
 * option (" FREQUENCY-8000") resamples, " ULAW" or " ALAW" compand to 8 bits; otherwise samples
 * are written as 8-bit PCM when the wave has at most 8 bits, else as 16-bit PCM.
 */
public class WaveWriter extends AbstractRingtoneConverter
{
	public byte[] convert(Ringtone ringtone, Options options)
	{
		// A PolyRingtone's PCM samples are rendered into one wave; notes alone give an empty array.
		PCMRingtone pcmRingtone;
		if (ringtone instanceof PCMRingtone)
			pcmRingtone = (PCMRingtone) ringtone;
		else if (ringtone instanceof PolyRingtone && !((PolyRingtone) ringtone).getPcmScore().getSampleData().isEmpty())
			pcmRingtone = RingtoneUtils.getPCMRingtone((PolyRingtone) ringtone);
		else
			return new byte[0];
		Wave wave = pcmRingtone.getWave();

		if (options.checked(" MONO"))
		{
			wave = wave.changeChannels(1);
		}
		else if (options.checked(" STEREO"))
		{
			wave = wave.changeChannels(2);
		}
		int[] frequency = options.getCheckedOptions(RingtoneConstants.FREQUENCY_OPTIONS);
		if (frequency.length > 0)
		{
			wave = wave.resample(RingtoneConstants.getFrequencyValue(RingtoneConstants.FREQUENCY_OPTIONS[frequency[0]]));
		}

		Codec codec = null;
		int format = 1;
		if (options.checked(" ULAW"))
		{
			codec = new MuLawCodec();
			format = 7;
		}
		else if (options.checked(" ALAW"))
		{
			codec = new ALawCodec();
			format = 6;
		}
		int bitsPerSample = codec == null && wave.getBitsPerSample() <= 8 ? 8 : 16;
		wave = wave.changeBitsPerSample(bitsPerSample);

		// Interleave the channels; a shorter channel is padded with silence.
		int channelCount = wave.getChannelCount();
		int[] samples = new int[wave.getLength() * channelCount];
		for (int c = 0; c < channelCount; c++)
		{
			int[] channelSamples = wave.getChannel(c).getSamples();
			for (int i = 0; i < channelSamples.length; i++)
			{
				samples[i * channelCount + c] = channelSamples[i];
			}
		}

		byte[] data;
		if (codec != null)
		{
			data = codec.encode(samples);
			bitsPerSample = 8;
		}
		else if (bitsPerSample == 8)
		{
			data = new byte[samples.length];
			for (int i = 0; i < samples.length; i++)
			{
				data[i] = (byte) (samples[i] + 128);
			}
		}
		else
		{
			ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < samples.length; i++)
			{
				pcm.putShort((short) samples[i]);
			}
			data = pcm.array();
		}

		int blockAlign = channelCount * bitsPerSample / 8;
		int pad = data.length & 1;
		ByteBuffer out = ByteBuffer.allocate(44 + data.length + pad).order(ByteOrder.LITTLE_ENDIAN);
		out.put("RIFF".getBytes()).putInt(36 + data.length + pad).put("WAVE".getBytes());
		out.put("fmt ".getBytes()).putInt(16).putShort((short) format).putShort((short) channelCount);
		out.putInt(wave.getSamplingRate()).putInt(wave.getSamplingRate() * blockAlign);
		out.putShort((short) blockAlign).putShort((short) bitsPerSample);
		out.put("data".getBytes()).putInt(data.length).put(data);
		return out.array();
	}
}
