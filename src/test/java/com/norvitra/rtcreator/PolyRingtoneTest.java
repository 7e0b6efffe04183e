/*
 * Checks that PolyRingtone.changeTempo rescales note and sample timing so the length in real time
 * is kept. Also checks that truncatePolyphonyLevel and truncateParts return new ringtones and
 * leave the source untouched.
 */
package com.norvitra.rtcreator;

import junit.framework.TestCase;

public class PolyRingtoneTest extends TestCase
{
	/**
	 * Three parts at 120 bpm, 96 ppqn: notes 0-96 in parts 0 and 1, 48-144 in part 2, and a
	 * sample from 96 lasting 192 ticks.
	 */
	private PolyRingtone makeRingtone()
	{
		PolyRingtone ringtone = new PolyRingtone();
		ringtone.getScore().setTempo(500000);
		ringtone.getScore().setPpqn(96);
		int[] starts = {0, 0, 48};
		for (int i = 0; i < starts.length; i++)
		{
			Part part = new Part();
			part.append(new TimeNote(starts[i], 60 + i, 96, 100, 100));
			ringtone.getScore().append(part);
		}
		int dataId = ringtone.getPcmScore().addSampleData(new Wave(new WaveChannel(8000, 16, new int[8000])));
		ringtone.getPcmScore().addSampleHeader(new SampleHeader(96, 192, dataId));
		return ringtone;
	}

	public void testChangeTempoKeepsRealTime()
	{
		PolyRingtone ringtone = makeRingtone();
		// At 500000 us per quarter and 96 ticks per quarter one tick is about 5208 us; the latest
		// end is the sample's, 96 + 192 = 288 ticks, which is 1500 ms.
		assertEquals(1500, ringtone.getDuration());
		ringtone.changeTempo(480000, 48);

		assertEquals(1500, ringtone.getDuration());
		// The new tick is 480000 / 48 = 10000 us, so each tick count scales by about 5208 / 10000:
		// 48 becomes 25, 96 becomes 50 and the 192-tick gate becomes 100.
		assertEquals(25, ringtone.getScore().getPart(2).getNote(0).getTime());
		assertEquals(50, ringtone.getScore().getPart(2).getNote(0).getDuration());
		assertEquals(100, ((SampleHeader)ringtone.getPcmScore().getSampleHeaders().get(0)).getGateTime());
	}

	public void testTruncatePolyphonyAndParts()
	{
		PolyRingtone ringtone = makeRingtone();
		// Part 2's note starts at 48 while the notes of parts 0 and 1 still sound until 96, so
		// level 2 drops it; truncateParts(2) then keeps the first two parts.
		PolyRingtone truncated = ringtone.truncatePolyphonyLevel(2).truncateParts(2);

		assertEquals(2, truncated.getScore().getPartsCount());
		assertEquals(1, truncated.getScore().getPart(1).getNotes().size());
		// the note starting while two others sound is dropped, and the source is unchanged
		assertEquals(0, ringtone.truncatePolyphonyLevel(2).getScore().getPart(2).getNotes().size());
		assertEquals(3, ringtone.getScore().getPartsCount());
		assertEquals(1, ringtone.getScore().getPart(2).getNotes().size());
	}
}
