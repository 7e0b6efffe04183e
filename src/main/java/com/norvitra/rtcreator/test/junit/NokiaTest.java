/*
 * Exercises the NOKIA codec by round-tripping ringtones between it and the IMELODY, RTTTL and MIDI
 * codecs. Some tests call the parser and converter objects directly, and others go through
 * Ringtone.openRingtone and getRingtoneBytes, which take a format name optionally followed by
 * space-prefixed options. Most tests compare the result with the source, with reference .ott files
 * or with fixed note counts; a few only require that conversion throws nothing. All input paths
 * are relative, so the tests must run from the directory holding the sample folders.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.codecs.NokiaRingtoneConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Tests conversion from and to Nokia ringtones.
 */

public class NokiaTest extends TestCase
{
	/**
	 * Runs every test in the class with the JUnit text runner, so the suite can be started from
	 * the command line.
	 */
	public static void main(String[] args)
	{
		junit.textui.TestRunner.run(NokiaTest.class);
	}

	public void testCreateFromImelody() throws IOException
	{
		byte[] code = IOUtils.getFileContents(new java.io.File("iMelody/aha2.imy"));
		MonoRingtone m = (MonoRingtone) (new com.norvitra.rtcreator.codecs.IMelodyParser()).parse(code);
		byte[] m2 = (new com.norvitra.rtcreator.codecs.NokiaRingtoneConverter()).convert(m);
		MonoRingtone m3 = (MonoRingtone) (new com.norvitra.rtcreator.codecs.NokiaRingtoneParser()).parse(m2);
		(new com.norvitra.rtcreator.codecs.IMelodyConverter()).convert(m3);

		// Relies on MonoRingtone.equals, so the IMELODY to NOKIA to parsed-back trip must keep the
		// ringtone equal under that method.
		assertEquals(m, m3);
	};

	public void testParseConvert() throws IOException
	{
		File f = new File("nokia/ando.nokia");
		byte[] m = IOUtils.getFileContents(f);
		MonoRingtone m2 = (MonoRingtone) (new com.norvitra.rtcreator.codecs.NokiaRingtoneParser()).parse(m);
		// The option keeps its leading space, the same form that follows a format name elsewhere.
		// The test only requires the re-encoded bytes to match the source file's length, not its
		// content.
		byte[] m3 = (new com.norvitra.rtcreator.codecs.NokiaRingtoneConverter()).convert(m2, " FIND-CYCLES");
		MonoRingtone m4 = (MonoRingtone) (new com.norvitra.rtcreator.codecs.NokiaRingtoneParser()).parse(m3);
		(new com.norvitra.rtcreator.codecs.IMelodyConverter()).convert(m4);

		assertEquals(m.length, m3.length);
	};
	public void testParseConvert2() throws IOException
	{
		File f = new File("nokia/aha.nokia");
		byte[] m = IOUtils.getFileContents(f);
		MonoRingtone m2 = (MonoRingtone) (new com.norvitra.rtcreator.codecs.NokiaRingtoneParser()).parse(m);
		byte[] m3 = (new com.norvitra.rtcreator.codecs.NokiaRingtoneConverter()).convert(m2);

		assertEquals(m.length, m3.length);
	};

	public void testMidiToNokia() throws IOException
	{
		byte[] source = IOUtils.getFileContents(new File("midi/axel.mid"));
		Ringtone r1 = (new com.norvitra.rtcreator.codecs.SPMIDIParser()).parse(source);
		byte[] nokiaCode = (new com.norvitra.rtcreator.codecs.NokiaRingtoneConverter()).convert(r1);
		Ringtone r2 = (new com.norvitra.rtcreator.codecs.NokiaRingtoneParser()).parse(nokiaCode);
		byte[] imelodyCode = (new com.norvitra.rtcreator.codecs.IMelodyConverter()).convert(r1);
		Ringtone r3 = (new com.norvitra.rtcreator.codecs.IMelodyParser()).parse(imelodyCode);
		byte[] rtttlCode = (new com.norvitra.rtcreator.codecs.RTTTLConverter()).convert(r1);
		Ringtone r4 = (new com.norvitra.rtcreator.codecs.RTTTLParser()).parse(rtttlCode);

		// almostEquals rather than equals is used, so the NOKIA round trip need only agree with
		// the IMELODY and RTTTL ones as that method defines it; all three start from the same r1.
		assertTrue(r2.almostEquals(r3));
		assertTrue(r2.almostEquals(r4));
	};

	public void testConversionFromRtttl() throws IOException
	{
		File f = new File("rtttl/111916.txt");
		byte[] code = IOUtils.getFileContents(f);
		// Passes as long as opening and encoding to RTTTL and NOKIA throw nothing; the returned
		// bytes are not checked.
		Ringtone r1 = Ringtone.openRingtone("RTTTL", code);
		r1.getRingtoneBytes("RTTTL");
		r1.getRingtoneBytes("NOKIA");
	}

	public void testOverprotected() throws IOException
	{
		Ringtone r1 = Ringtone.openRingtone("IMELODY", "iMelody/overprotected.imy");
		r1.getRingtoneBytes("NOKIA");
	};

	public void testYamaha5() throws IOException
	{
		Ringtone r1 = Ringtone.openRingtone("MIDI", "midi/yamaha5.mid");
		r1.getRingtoneBytes("NOKIA");
	};

	public void testRefactoring() throws IOException
	{
		Ringtone rtttl = Ringtone.openRingtone("RTTTL", "rtttl/loop.txt");
		// filenames and options are paired by index, so both arrays must keep the same length and
		// order. For example, index 0 requests "NOKIA LOOP-COUNT=10" and compares it with
		// with10Loops.ott, while the empty option at index 5 requests plain "NOKIA".
		String[] filenames =
		{ "nokia/with10Loops.ott", "nokia/withConstantVolume.ott",
				"nokia/withExplicitScale.ott", "nokia/withFindCycles.ott",
				"nokia/withFloatingScale.ott", "nokia/withoutOptions.ott",
				"nokia/withUDHDataHeader.ott" };
		String[] options =
		{ " LOOP-COUNT=10", " CONSTANT-VOLUME", " SCALE-ALWAYS",
				" FIND-CYCLES", " FLOATING-SCALE", "", " INSERT-UDH" };

		for (int i = 0; i < filenames.length; i++)
		{
			FileInputStream f = new FileInputStream(filenames[i]);
			try
			{
				byte[] b = rtttl.getRingtoneBytes("NOKIA" + options[i]);
				compareByteArrays(f, b);
			}
			finally
			{
				// Closing in finally keeps a failed comparison from leaving the file handle open.
				f.close();
			}
		};
	};

	public void testAlreadyDefinedPattern() throws IOException
	{
		// Only a path is given, so openRingtone chooses the format itself; the file must yield
		// exactly 2 notes.
		Ringtone r = Ringtone.openRingtone("nokia/alreadyDefinedPattern.ott");
		assertEquals(((MonoRingtone) r).getNotes().size(), 2);
	}
	public void testUnicodeCommand() throws IOException
	{
		assertEquals(((MonoRingtone)Ringtone.openRingtone("NOKIA", "nokia/Yoav.rng")).getNotes().size(), 12);
		assertEquals(((MonoRingtone)Ringtone.openRingtone("NOKIA", "nokia/Yoav2.rng")).getNotes().size(), 12);
		assertEquals(((MonoRingtone)Ringtone.openRingtone("NOKIA", "nokia/Yonatan.rng")).getNotes().size(), 49);
		assertEquals(((MonoRingtone)Ringtone.openRingtone("NOKIA", "nokia/Yonatan2.rng")).getNotes().size(), 49);
		assertEquals(((MonoRingtone)Ringtone.openRingtone("NOKIA", "nokia/Yonatan3.rng")).getNotes().size(), 49);	
		assertEquals(((MonoRingtone)Ringtone.openRingtone("NOKIA", "nokia/Ringing tone 2.rng")).getNotes().size(), 12);	
		assertEquals(((MonoRingtone)Ringtone.openRingtone("NOKIA", "nokia/Ringing tone 3.rng")).getNotes().size(), 7);	
		assertEquals(((MonoRingtone)Ringtone.openRingtone("NOKIA", "nokia/Ringing tone 4.rng")).getNotes().size(), 8);	
		assertEquals(((MonoRingtone)Ringtone.openRingtone("NOKIA", "nokia/Ringing tone 5.rng")).getNotes().size(), 6);	
	}
	
	public void testRepeatingPatterns() throws IOException
	{
		Ringtone r = Ringtone.openRingtone("RTTTL", "rtttl/bootsy.txt");
		assertEquals(((MonoRingtone)r).getNotes().size(), 384);
		// Calls findCycles directly with default Options on the 384 notes. The asserts pin its
		// exact output: the first entry holds 3 values and the third entry is 14, 14, 4.
		Vector<Vector<Integer>> cycles = new NokiaRingtoneConverter().findCycles(((MonoRingtone)r).getNotes(), new Options()); 
		assertEquals(cycles.get(0).size(), 3);
		assertEquals(cycles.get(2).get(0).intValue(), 14);
		assertEquals(cycles.get(2).get(1).intValue(), 14);
		assertEquals(cycles.get(2).get(2).intValue(), 4);
	}
	private void compareByteArrays(FileInputStream f, byte[] b)
			throws IOException
	{
		// Compares position by position over the longer of the two lengths, taking f.available()
		// as the number of bytes left in the reference stream.
		int length = Math.max(f.available(), b.length);
		for (int i = 0; i < length; i++)
		{
			int t = f.read();
			// convert unsigned stream byte to signed Java byte
			if (t > 127)
			{
				// For example, a stream byte of 200 becomes 200 - 256 = -56, the value the same
				// bit pattern has as a Java byte.
				t = t - 256;
			};
			assertEquals(t, b[i]);
		}
	};

}
