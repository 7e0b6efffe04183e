/*
 * Checks three unrelated areas of the ringtone library. These are the option-string round trip,
 * the string helpers for replacing text and escaping HTML, and how much output bytes grow in EMS
 * form over iMelody form. The largest test opens eight sample files of mono, poly and PCM kinds
 * and mixes them in pairs. Its asserts show which kind the mix returns, how many parts and samples
 * it keeps, and which tempo, PPQN, instruments and channels survive. The sample files are opened
 * by relative path, so the tests expect them under the working directory.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.NumericUtils;
import com.norvitra.common.StringUtils;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;

import java.io.IOException;
import java.util.StringTokenizer;

import junit.framework.TestCase;

/**
 * Each test method stands alone and shares no fields, so JUnit may run them in any order.
 */
public class MiscellaneousTest extends TestCase {
	
	/**
	 * Runner of the test.
	 */
	public static void main (String[] args) {
		junit.textui.TestRunner.run (MiscellaneousTest.class);
	}
	
	/**
	 * Parses an option string and prints it back, then accepts the result if every token it prints
	 * occurs in the input.
	 */
	public void testOptionsToString() throws IOException {
		String testOpts = " NO-HEADERS COMPACT SCALE-ALWAYS";
		String resultOpts = new Options (testOpts).toString ();
		boolean same = false;
		StringTokenizer tok = new StringTokenizer (resultOpts);
		while (tok.hasMoreTokens ()) {
			// The check is a substring search on the whole input, not a token match. The result's
			// tokens may therefore come in any order and may be parts of input words.
			if (testOpts.indexOf (tok.nextToken ()) == -1) { same = false; break; }
			same = true;	
		}
		// The flag starts false and is set only after a token passes, so an empty printed string
		// fails the test as well.
		assertEquals  (true, same);
	}
	
	public void testReplaceAll () {
		// Both occurrences are replaced, including the one inside "grandfather", so the match is
		// by text and not by word.
		assertEquals  ("My grandmother is 20 years older than my mother.", StringUtils.replaceAll ("My grandfather is 20 years older than my father.", "father", "mother"));
		// "<" is replaced before ">". The inserted "&lt;" holds no ">", so the second pass leaves
		// it unchanged.
		assertEquals  ("&lt;tag test&gt;", StringUtils.replaceAll (StringUtils.replaceAll ("<tag test>", "<", "&lt;"), ">", "&gt;"));
	}
	
	public void testEncodeToHtml () {
		// "&" must be escaped too. The "&" inside each inserted "&lt;" and "&gt;" must not be
		// escaped a second time.
		assertEquals  ("lame &lt;input file&gt; &lt;output file&gt; &lt;&amp;options&gt;", StringUtils.encodeToHtml ("lame <input file> <output file> <&options>"));
	}
	
	/**
	 * Asserts the size ratio between two header-less renderings of the same tune. For example, an
	 * iMelody body of 100 bytes must give an EMS body of exactly 2*100 + 10 = 210 bytes.
	 */
	public void testEmsNoHeaders () throws IOException {
		byte[] imelody; byte[] ems; Ringtone r = Ringtone.openRingtone ("iMelody/aha.imy"); 
		imelody = r.getRingtoneBytes ("IMELODY NO-CRLF CONSTANT-VOLUME NO-SPECIALS FORBID-SPECIAL-NOTES NO-HEADERS NO-BEAT"); 
		ems = r.getRingtoneBytes ("EMS NO-HEADERS NO-BEAT");
		assertEquals (2*imelody.length + 10, ems.length);
		NumericUtils.getHexFromBytes (imelody);
	}
	
	/**
	 * Each block mixes one receiver with one argument and checks the result. The tempo and PPQN
	 * always come from the receiver: every nokia.mix gives 428571/480, twist.mix gives 500000/480,
	 * cmx.mix gives 480000/48 and wave.mix gives 500000/480.
	 */
	public void testRingtoneMixMethod () throws IOException {
		MonoRingtone nokia = (MonoRingtone) Ringtone.openRingtone ("nokia/ando.nokia");
		MonoRingtone rtttl = (MonoRingtone) Ringtone.openRingtone ("rtttl/und.txt");
		PolyRingtone smaf = (PolyRingtone) Ringtone.openRingtone ("smaf/Simba_SMAFMA2.mmf");
		PolyRingtone midi = (PolyRingtone) Ringtone.openRingtone ("midi/bossa1.mid");
		PolyRingtone twist = (PolyRingtone) Ringtone.openRingtone ("smaf/twist.mmf");
		PCMRingtone wave = (PCMRingtone) Ringtone.openRingtone ("wave/77210.wav");
		PolyRingtone cmx = (PolyRingtone) Ringtone.openRingtone ("cmx/cmx2x_psmqtwlv.pmd");
		PCMRingtone mp3 = (PCMRingtone) Ringtone.openRingtone ("mp3/alone.mp3");
		Ringtone mix = null;
		// MonoRingtone + MonoRingtone
		mix = nokia.mix (rtttl);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 2);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 428571);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 480);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (1).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getChannel (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (1).getChannel (), 1);
		// MonoRingtone + PolyRingtone (SMAF)
		mix = nokia.mix (smaf);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 1);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 428571);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 480);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getPcmScore ().getSampleData ().size (), 1);
		// MonoRingtone + PolyRingtone (MIDI)
		mix = nokia.mix (midi);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 8);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 428571);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 480);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 0);
		// MonoRingtone + PolyRingtone (SMAF - Twist)
		mix = nokia.mix (twist);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 5);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 428571);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 480);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getChannel (), 0);
		assertEquals (((PolyRingtone)mix).getPcmScore ().getSampleData ().size (), 2);
		// MonoRingtone + PCMRingtone (WAVE)
		mix = nokia.mix (wave);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 1);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 428571);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 480);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getChannel (), 0);
		assertEquals (((PolyRingtone)mix).getPcmScore ().getSampleData ().size (), 1);
		// PolyRingtone (SMAF - Twist) + MonoRingtone
		mix = twist.mix (nokia);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 5);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 500000);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 480);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 30);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getChannel (), 0);
		assertEquals (((PolyRingtone)mix).getPcmScore  ().getSampleData ().size (), 2);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (3).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (3).getChannel (), 9);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (4).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (4).getChannel (), 3);
		// PolyRingtone (SMAF - Twist) + PolyRingtone (CMX)
		mix = twist.mix (cmx);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 11);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 500000);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 480);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 30);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getChannel (), 0);
		assertEquals (((PolyRingtone)mix).getPcmScore  ().getSampleData ().size (), 8);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (3).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (3).getChannel (), 9);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (4).getInstrument (), 73);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (4).getChannel (), 6);
		// PolyRingtone (CMX) + PCMRingtone (WAVE)
		mix = cmx.mix (wave);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 7);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 480000);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 48);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 73);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getChannel (), 0);
		assertEquals (((PolyRingtone)mix).getPcmScore  ().getSampleData ().size (), 7);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (3).getInstrument (), 73);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (3).getChannel (), 3);
		// PCMRingtone (WAVE) + MonoRingtone
		mix = wave.mix (nokia);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 1);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 500000);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 480);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getChannel (), 0);
		assertEquals (((PolyRingtone)mix).getPcmScore  ().getSampleData ().size (), 1);
		// PCMRingtone (WAVE) + PolyRingtone (SMAF - Twist)
		mix = wave.mix (twist);
		assertEquals (mix instanceof PolyRingtone, true);
		assertEquals (((PolyRingtone)mix).getScore  ().getPartsCount (), 4);
		assertEquals (((PolyRingtone)mix).getScore  ().getTempo (), 500000);
		assertEquals (((PolyRingtone)mix).getScore  ().getPpqn (), 480);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getInstrument (), 30);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (0).getChannel (), 0);
		assertEquals (((PolyRingtone)mix).getPcmScore  ().getSampleData ().size (), 3);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (3).getInstrument (), 0);
		assertEquals (((PolyRingtone)mix).getScore  ().getPart (3).getChannel (), 9);
		// PCMRingtone (MP3) + PCMRingtone (WAVE)
		mix = mp3.mix (wave);
		assertEquals (mix instanceof PCMRingtone, true);
		assertEquals (((PCMRingtone)mix).getWave  ().getBitsPerSample(), 16);
		assertEquals (((PCMRingtone)mix).getWave  ().getSamplingRate (), 11025);
		assertEquals (((PCMRingtone)mix).getWave  ().getChannelCount (), 2);
	}
}
