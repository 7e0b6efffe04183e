package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.TempoNote;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import junit.framework.TestCase;

public class RTTTLConverterTest extends TestCase
{
	/**
	 * c5 8th, 8th rest, e5 8th, dotted g5 quarter, played twice, at 120 bpm.
	 */
	private MonoRingtone makeTune()
	{
		MonoRingtone tune = new MonoRingtone();
		tune.setSongName("Tune");
		tune.setBpm(120);
		tune.setScale(5);
		for (int i = 0; i < 2; i++)
		{
			tune.getNotes().add(new TempoNote(5, 1, 3, 0, 100));
			tune.getNotes().add(new TempoNote(0, 0, 3, 0, 100));
			tune.getNotes().add(new TempoNote(5, 5, 3, 0, 100));
			tune.getNotes().add(new TempoNote(5, 8, 2, 1, 100));
		}
		return tune;
	}

	public void testMonoAndPolyToRtttl()
	{
		MonoRingtone tune = makeTune();
		assertEquals("Tune:d=8,o=5,b=125:c,p,e,4g.,c,p,e,4g.\n", new String(tune.getRingtoneBytes("RTTTL")));
		assertEquals("Tune:d=8,o=5,l=1,b=125:c5,p,e5,4g5.\n", new String(tune.getRingtoneBytes("RTTTL SCALE-ALWAYS FIND-CYCLES")));
		// the same tune as a PolyRingtone comes back through its first voice
		assertEquals("Tune:d=8,o=5,l=1,b=125:c,p,e,4g.\n",
				new String(RingtoneUtils.getPolyRingtone(tune).getRingtoneBytes("RTTTL FIND-CYCLES")));
		// without a scale the notes are written against the default o=6
		tune.setScale(-1);
		assertEquals("Tune:d=8,o=6,b=125:c5,p,e5,4g5.,c5,p,e5,4g5.\n", new String(tune.getRingtoneBytes("RTTTL")));
	}

	public void testFloatingScaleKeepsRtttlScalesOnly()
	{
		MonoRingtone tune = makeTune();
		tune.getNotes().add(new TempoNote(3, 10, 3, 0, 100));
		assertEquals("Tune:d=8,o=5,b=125:c,p,e,4g.,c,p,e,4g.,a7\n", new String(tune.getRingtoneBytes("RTTTL")));
		assertEquals("Tune:d=8,o=5,b=125:c,p,e,4g.,c,p,e,4g.\n", new String(tune.getRingtoneBytes("RTTTL FLOATING-SCALE")));
	}
}
