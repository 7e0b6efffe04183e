/*
 * Checks that clones of ringtones, parts, scores and events are independent copies. Each test
 * changes the copy by truncating or appending, then compares sizes or converted bytes with the
 * original. Ringtones are read from MIDI and iMelody files, while parts and scores are built in
 * memory. Tests without assertions pass as long as nothing throws.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.Score;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.codecs.SPMIDIConverter;
import com.norvitra.rtcreator.codecs.SPMIDIParser;
import com.norvitra.rtcreator.events.GenericMIDIEvent;
import com.norvitra.rtcreator.sound.spmidi.events.KeySigMetaEvent;
import com.norvitra.rtcreator.sound.spmidi.events.MIPSysExEvent;
import com.norvitra.rtcreator.sound.spmidi.events.OtherMetaEvent;
import com.norvitra.rtcreator.sound.spmidi.events.SysExEvent;
import com.norvitra.rtcreator.sound.spmidi.events.TextMetaEvent;
import com.norvitra.rtcreator.sound.spmidi.events.TimeSigMetaEvent;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

public class RingtoneCloneTest extends TestCase {
	public static void main(String[] args) {
		junit.textui.TestRunner.run(RingtoneCloneTest.class);
	}

	/**
	 * Tests the clone and truncate methods of Ringtone
	 */
	public void testCloneAndTruncate() throws IOException {
		byte[] md = IOUtils.getFileContents(new File("midi/axel.mid"));
		Ringtone rt = (new SPMIDIParser()).parse(md);
		// clone returns Object, hence the cast, and the result of truncate is assigned back before
		// comparing.
		Ringtone cloned = (Ringtone) rt.clone();
		int crLength = 20;
		cloned = cloned.truncate(crLength);
		// The truncated copy must encode to different MIDI bytes than the original, or truncating
		// the clone had no effect.
		assertFalse(
			Arrays.equals(
				(new SPMIDIConverter()).convert(rt),
				(new SPMIDIConverter()).convert(cloned)));
	}

	public void testCloneMonoRingtone() throws IOException {
		byte[] md = IOUtils.getFileContents(new File("midi/axel.mid"));
		// The parsed ringtone is cast to PolyRingtone and reduced to mono first, so this runs the
		// mono clone and truncate path.
		Ringtone rt = RingtoneUtils.getMonoRingtone((PolyRingtone) (new SPMIDIParser()).parse(md));
		Ringtone cloned = (Ringtone) rt.clone();
		int crLength = 20;
		cloned = cloned.truncate(crLength);
		assertFalse(Arrays.equals((new SPMIDIConverter()).convert(rt), (new SPMIDIConverter()).convert(cloned)));
	}

	/**
	 * Tests the clone method of PolyRingtone
	 */
	public void testClonePolyRingtone() throws IOException {
		byte[] md = IOUtils.getFileContents(new File("midi/axel.mid"));
		Ringtone rt = (new SPMIDIParser()).parse(md);

		PolyRingtone copy = (PolyRingtone) rt.clone();

		// Adding one event at time 0 to the copy's first part must leave the original's count
		// unchanged, so the copy ends up exactly one larger.
		copy.getScore().getPart(0).append(0, new TextMetaEvent());
		assertEquals(
			((PolyRingtone) rt).getScore().getPart(0).getEvents().size(),
			copy.getScore().getPart(0).getEvents().size() - 1);
	}

	/**
	 * Tests the clone method of Part: changing the copy doesn't effect the original
	 */
	public void testClonePart() throws IOException {
		//create a part
		Part part = new Part("part1");
		part.append(10, new TextMetaEvent((short) 3, "aaa"));
		part.append(20, new TextMetaEvent((short) 3, "bbb"));

		Part copy = (Part) part.clone();
		//now change copy
		copy.append(30, new TextMetaEvent((short) 3, "ccc"));

		//check that changes made to copy have no affect on parent
		assertEquals(part.getEvents().size(), copy.getEvents().size() - 1);
	}

	/**
	 * Tests the clone method of Score: changing the copy doesn't effect the original
	 */
	public void testCloneScore() throws IOException {
		//create a part and a score
		Part part = new Part("part1");
		part.append(10, new TextMetaEvent((short) 3, "aaa"));
		part.append(20, new TextMetaEvent((short) 3, "bbb"));
		part.append(new TimeNote());
		part.append(new TimeNote());

		Score score = new Score();
		score.append(part);

		//create copies
		Score score0 = score;
		// part0 is a separate clone with one extra event and one extra note, and it is added to
		// score1 as a second part.
		Part part0 = (Part) part.clone();
		part0.append(30, new TextMetaEvent((short) 3, "ccc"));
		part0.append(new TimeNote());

		// score1 gets part0, so it holds two parts while score keeps one, and edits made through
		// score1.getPart(0) must reach only the cloned first part.
		Score score1 = (Score) score.clone();
		score1.append(part0);
		score1.getPart(0).append(40, new TextMetaEvent((short) 3, "ddd"));
		score1.getPart(0).append(50, new TextMetaEvent((short) 3, "eee"));
		score1.getPart(0).append(new TimeNote());

		//now check that the amount of copies are correct after making changes.
		assertEquals(score0.getPartsCount() + 1, score1.getPartsCount());
		// score0 is the same object as score, so these counts show the original part still has its
		// two text events and two notes.
		assertEquals(2, score0.getPart(0).getEvents().size());
		assertEquals(2, score0.getPart(0).getNotes().size());
	}

	public void testDiego() throws IOException {
		// Passes if an iMelody file opens and converts to MIDI without throwing.
		Ringtone rt = Ringtone.openRingtone("IMELODY", "iMelody/later.imy");
		rt.getRingtoneBytes("MIDI");
	}

	public void testCloneEvents() {
		// Each event type must return a non-null clone of its default-constructed instance.
		assertNotNull((new GenericMIDIEvent()).clone());
		assertNotNull((new TimeSigMetaEvent()).clone());
		assertNotNull((new KeySigMetaEvent()).clone());
		assertNotNull((new SysExEvent()).clone());
		assertNotNull((new MIPSysExEvent()).clone());
		assertNotNull((new OtherMetaEvent()).clone());

	}
}
