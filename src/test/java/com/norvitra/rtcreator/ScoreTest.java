/*
 * Exercises Score's part handling and Sample cloning. setLoopCount appends time-shifted copies of
 * each part's notes and events. absorb merges an incoming part into one with the same instrument,
 * or gives it a part on a free channel. getMonoParts splits overlapping notes into separate
 * monophonic parts. Sample.clone must not share state with its header.
 */
package com.norvitra.rtcreator;

import com.norvitra.rtcreator.events.TimeEvent;
import com.norvitra.rtcreator.sound.spmidi.events.ControllerChangeVoiceEvent;

import java.util.Vector;

import junit.framework.TestCase;

public class ScoreTest extends TestCase
{
	private Part makePart(int channel, int instrument, int[] times)
	{
		Part part = new Part();
		part.setChannel(channel);
		part.setInstrument(instrument);
		for (int i = 0; i < times.length; i++)
			part.append(new TimeNote(times[i], 60, 10, 100, 100));
		return part;
	}

	public void testSetLoopCountAppendsCopies()
	{
		Score score = new Score();
		Part part = makePart(0, 0, new int[] {0});
		part.append(new TimeEvent(5, new ControllerChangeVoiceEvent((short)0, (short)7, (short)100)));
		score.append(part);
		// Loop count 2 with period 100 gives the original plus copies shifted by 100 and 200: the
		// note sits at 0, 100 and 200, and the controller event at 5, 105 and 205.
		score.setLoopCount(2, 100);

		Part looped = score.getPart(0);
		assertEquals(3, looped.getNotes().size());
		assertEquals(200, looped.getNote(2).getTime());
		assertEquals(105, looped.getEvent(1).getTime());
		// every copy is its own object and the original part is left as it was
		assertNotSame(looped.getNote(1), looped.getNote(2));
		assertNotSame(looped.getEvent(1).getEvent(), looped.getEvent(2).getEvent());
		assertEquals(1, part.getNotes().size());
		assertEquals(0, part.getNote(0).getTime());
	}

	public void testAbsorbMergesOrMovesChannel()
	{
		Score score = new Score();
		score.append(makePart(0, 5, new int[] {0, 40}));
		// Same instrument 5 as part 0, so its note at 20 is merged between 0 and 40 although it
		// came on channel 3; the next part has instrument 7 and gets a part of its own.
		score.absorb(makePart(3, 5, new int[] {20}));
		score.absorb(makePart(0, 7, new int[] {0}));

		assertEquals(2, score.getPartsCount());
		Part merged = score.getPart(0);
		assertEquals(3, merged.getNotes().size());
		assertEquals(20, merged.getNote(1).getTime());
		// The instrument-7 part lands on channel 1 rather than its own channel 0, which part 0
		// already uses.
		assertEquals(1, score.getPart(1).getChannel());
	}

	public void testGetMonoPartsSplitsOverlaps()
	{
		Score score = new Score();
		// Each note lasts 10 ticks, so the note at 5 overlaps both others; sorted by time, the
		// notes at 0 and 10 fit one voice and the one at 5 needs a second voice, which keeps
		// channel 2.
		score.append(makePart(2, 1, new int[] {10, 0, 5}));
		Vector monoParts = score.getMonoParts();

		assertEquals(2, monoParts.size());
		Part first = (Part)monoParts.get(0);
		assertEquals(2, first.getNotes().size());
		assertEquals(0, first.getNote(0).getTime());
		assertEquals(10, first.getNote(1).getTime());
		assertEquals(5, ((Part)monoParts.get(1)).getNote(0).getTime());
		assertEquals(2, ((Part)monoParts.get(1)).getChannel());
	}

	public void testSampleCloneIsDeep()
	{
		SampleHeader header = new SampleHeader(1001, 400, 0);
		Sample sample = new Sample(header, new Wave(new WaveChannel(8000, 16, new int[] {1, 2})), 0.5);
		Sample copy = (Sample)sample.clone();
		// The header is changed only after cloning, so the values checked below must be those from
		// before the change.
		header.setOffset(2001);

		assertEquals(1000, sample.getOffset());
		assertEquals(500, copy.getOffset());
		assertEquals(700, copy.getEndOffset());
	}
}
