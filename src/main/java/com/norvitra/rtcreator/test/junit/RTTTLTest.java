/*
 * Tests the RTTTL codec. setUp parses a sample file into rt before each test, and testParseConvert
 * re-encodes it. The other tests open files through Ringtone and check round trips, loop counts,
 * tempo, scale range and exact output against reference files.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Note;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.TempoNote;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

public class RTTTLTest extends TestCase
{
	String inRTTTL = "rtttl/AxelF.txt";

	byte[] inBytes;

	/**
	 * Replaced in setUp before any test reads it, since JUnit calls setUp ahead of each test
	 * method.
	 */
	MonoRingtone rt = new MonoRingtone();

	public static void main(String[] args)
	{
		junit.textui.TestRunner.run(RTTTLTest.class);
	}

	protected void setUp() throws Exception
	{
		inBytes = IOUtils.getFileContents(new File(inRTTTL));
		rt = (MonoRingtone) (new com.norvitra.rtcreator.codecs.RTTTLParser())
				.parse(inBytes);
	}

	/**
	 * Converted output must match the source byte for byte, except where either side has a control
	 * byte below 0x20. Bytes past the end of the shorter one must be control bytes.
	 */
	public void testParseConvert()
	{
		byte[] out = (new com.norvitra.rtcreator.codecs.RTTTLConverter())
				.convert(rt);

		for (int i = 0; i < Math.max(inBytes.length, out.length); i++)
		{
			// CR, LF bytes may differ but other -- not.
			if (i >= inBytes.length || i >= out.length)
				assertTrue((i < inBytes.length ? inBytes[i] : out[i]) < 0x20);
			else if (inBytes[i] >= 0x20 && out[i] >= 0x20)
				assertEquals(inBytes[i], out[i]);
		}
	}

	public void testRtx() throws IOException
	{
		Ringtone i = Ringtone.openRingtone("IMELODY", IOUtils
				.getFileContents(new File("iMelody/bonhomm.12.imy")));
		Ringtone r = Ringtone.openRingtone("RTTTL", IOUtils
				.getFileContents(new File("rtttl/bonhomm.txt")));
		// put notes with value 0 into scale 4 before comparing
		for (Object o : ((MonoRingtone)i).getNotes())
		{
			if (o instanceof TempoNote)
			{
				TempoNote n = (TempoNote) o;
				if (n.getNote() == 0)
					n.setScale(4);
			}
		}
		assertTrue(i.almostEquals(r));
	}

	public void testLoops() throws IOException
	{
		Ringtone r;
		r = Ringtone.openRingtone("RTTTL", "rtttl/und.txt");
		// The count of 5 comes from the file and setLoopCount overrides it. After setting 16, the
		// IMELODY output with FIND-CYCLES must contain "@0".
		assertEquals(5, r.getLoopCount());
		r.setLoopCount(2);
		assertEquals(2, r.getLoopCount());
		r.setLoopCount(16);
		assertTrue(new String(r.getRingtoneBytes("IMELODY FIND-CYCLES"))
				.indexOf("@0") != -1);
	};

	public void testBPM() throws IOException
	{
		byte[] b = Ringtone.openRingtone("MIDI", "midi/65.mid")
				.getRingtoneBytes("RTTTL");
		// After MIDI to RTTTL and back, 65.mid is expected to yield 63 and 120.mid to yield 125.
		assertEquals(63, ((MonoRingtone)(new com.norvitra.rtcreator.codecs.RTTTLParser()).parse(b)).getBpm());
		b = Ringtone.openRingtone("MIDI", "midi/120.mid").getRingtoneBytes(
				"RTTTL");
		assertEquals(125, ((MonoRingtone)(new com.norvitra.rtcreator.codecs.RTTTLParser()).parse(b)).getBpm());
	}

	public void testScale() throws IOException
	{
		byte[] b = Ringtone.openRingtone("MIDI", "midi/down.mid")
				.getRingtoneBytes("RTTTL");
		MonoRingtone r = (MonoRingtone) (new com.norvitra.rtcreator.codecs.RTTTLParser())
				.parse(b);
		for (int i = 0; i < r.getNotes().size(); i++)
		{
			// Every note's scale must lie in 4 to 7 inclusive.
			assertTrue(((Note) r.getNotes().get(i)).getScale() > 3);
			assertTrue(((Note) r.getNotes().get(i)).getScale() < 8);
		}
	}

	public void testBad() throws IOException
	{
		// Passes as long as reading this file and encoding it again throw nothing.
		Ringtone.openRingtone("RTTTL", "rtttl/lor1.txt").getRingtoneBytes(
				"RTTTL");
	}

	public void testSharps() throws IOException
	{
		byte[] b = Ringtone.openRingtone("RTTTL", "rtttl/suatuHari.txt")
				.getRingtoneBytes("NOKIA");
		b = Ringtone.openRingtone("NOKIA", b).getRingtoneBytes("RTTTL");
		FileInputStream f = new FileInputStream("rtttl/suatuHari.txt");
		try
		{
			// available() on a freshly opened stream serves as the file size, so the RTTTL to
			// NOKIA to RTTTL trip must reproduce the source length.
			assertEquals(b.length, f.available());
		}
		finally
		{
			f.close();
		}
	}

	public void testDots() throws IOException
	{

		byte[] code = Ringtone.openRingtone("MIDI", "midi/alisa.mid")
				.getRingtoneBytes("RTTTL");
		byte[] code2 = IOUtils.getFileContents("rtttl/alisa.txt");
		// On failure the message shows the reference text, a newline, then the produced text; the
		// condition itself requires byte-for-byte equality.
		assertTrue(new StringBuffer().append(new String(code2)).append("\n")
				.append(new String(code)).toString(), Arrays.equals(code2, code));
	}

}
