package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.SampleHeader;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import junit.framework.TestCase;

public class MFIConverterTest extends TestCase
{
	public void testTuneInEveryVersion()
	{
		MonoRingtone tune = CMXConverter1Test.createTune();
		CMXConverter1Test.assertSameNotes(RingtoneUtils.getPolyRingtone(tune), Ringtone.openRingtone(tune.getRingtoneBytes("MFI MFI20")), 1);
		CMXConverter1Test.assertSameNotes(RingtoneUtils.getPolyRingtone(tune), Ringtone.openRingtone(tune.getRingtoneBytes("MFI MFI3X")), 1);
		Ringtone looped = Ringtone.openRingtone(tune.getRingtoneBytes("MFI MFI3X LOOP-COUNT=5"));
		CMXConverter1Test.assertSameNotes(RingtoneUtils.getPolyRingtone(tune), looped, 6);
		// each repeat starts where the ringtone ends
		assertEquals(6 * tune.getDuration(), looped.getDuration(), 10);
	}

	/**
	 * The 16 kHz wave comes back as Yamaha ADPCM at 8 kHz, from tick 0 for 1.3 s.
	 */
	public void testWave()
	{
		PolyRingtone read = (PolyRingtone) Ringtone.openRingtone(Ringtone.openRingtone(CMXConverter1Test.createWav()).getRingtoneBytes("MFI MFI3X"));
		assertEquals(1, read.getPcmScore().getSampleData().size());
		Wave wave = (Wave) read.getPcmScore().getSampleData().get(0);
		assertEquals(8000, wave.getSamplingRate());
		assertEquals(10400, wave.getLength());
		CMXConverter1Test.assertSameSound(CMXConverter1Test.SINE, 2, wave.getChannel(0).getSamples());
		assertEquals(0, ((SampleHeader) read.getPcmScore().getSampleHeaders().get(0)).getOffset());
	}

	/**
	 * A wave event repeating wave 0 of channel 0 passes over the ADPCM header's wave, which has no
	 * wave ID.
	 */
	public void testRepeatAfterAdpcmWave()
	{
		byte[] mfi = Ringtone.openRingtone(CMXConverter1Test.createWav()).getRingtoneBytes("MFI MFI3X");
		// in place of the pronunciation and the end of the track: the repeat, with IMA-ADPCM blocks
		// of 256 bytes and no data
		byte[] repeat = {1, (byte) 0xFF, (byte) 0xF1, 0, 9, 0, (byte) 0x85, 0, 0, 0, 0, 0, 1, 0};
		System.arraycopy(repeat, 0, mfi, mfi.length - repeat.length, repeat.length);
		PolyRingtone read = (PolyRingtone) Ringtone.openRingtone(mfi);
		assertEquals(1, read.getPcmScore().getSampleData().size());
		assertEquals(1, read.getPcmScore().getSampleHeaders().size());
	}

	/**
	 * 300 bpm does not fit the tempo byte: the tune is written at another tempo, in the same time.
	 */
	public void testFastTempo()
	{
		Ringtone fast = Ringtone.openRingtone("BEGIN:IMELODY\r\nBEAT:300\r\nMELODY:c2c2c2c2\r\nEND:IMELODY".getBytes());
		assertEquals(800, Ringtone.openRingtone(fast.getRingtoneBytes("MFI")).getDuration(), 10);
	}
}
