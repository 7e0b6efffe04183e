/*
 * Round-trips a MIDI file through SMAF and dumps the score as text at each step. The source is
 * opened, dumped to ri.txt, and saved as both MA2 and MA3. The MA2 output is then reopened, dumped
 * and saved as MA2 again, three times over, with dumps written to r1, r3, r4 and r5. Nothing is
 * asserted; the dump files are the result.
 */
package com.norvitra.rtcreator.test;

import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.Score;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.events.TimeEvent;

import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class SharadSpMidiTest extends TestCase{
	public SharadSpMidiTest() {
	}
	
	/**
	 * Each openRingtone result is cast to PolyRingtone, so a format that loads as another Ringtone
	 * type throws ClassCastException here.
	 */
	public void test1() throws IOException {
		Ringtone rt = Ringtone.openRingtone("Faint.mid");
		String retScore = printScore((PolyRingtone) rt);
		FileOutputStream fw = new FileOutputStream("ri.txt");
		// getBytes() encodes with the platform default charset.
		fw.write(retScore.getBytes());
		fw.close();
		rt.saveRingtone("SMAF MA2", "out.ma2.mmf");
		rt.saveRingtone("SMAF MA3", "out.ma3.mmf");
		
		// Each reload reads the file written by the step before it, so the order of these blocks
		// matters.
		Ringtone rt1 = Ringtone.openRingtone("out.ma2.mmf");
		String retScore1 = printScore((PolyRingtone) rt1);
		fw = new FileOutputStream("r1");
		fw.write(retScore1.getBytes());
		fw.close();
		rt1.saveRingtone("SMAF MA2", "ma2.mmf");

		Ringtone rt3 = Ringtone.openRingtone("ma2.mmf");
		String retScore3 = printScore((PolyRingtone) rt3);
		fw = new FileOutputStream("r3");
		fw.write(retScore3.getBytes());
		fw.close();
		rt3.saveRingtone("SMAF MA2", "ma22.mmf");

		Ringtone rt4 = Ringtone.openRingtone("ma22.mmf");
		String retScore4 = printScore((PolyRingtone) rt4);
		fw = new FileOutputStream("r4");
		fw.write(retScore4.getBytes());
		fw.close();
		rt4.saveRingtone("SMAF MA2", "ma222.mmf");
		
		Ringtone rt5 = Ringtone.openRingtone("ma222.mmf");
		String retScore5 = printScore((PolyRingtone) rt5);
		fw = new FileOutputStream("r5");
		fw.write(retScore5.getBytes());
		fw.close();
	}
	
	/**
	 * Builds a text dump: a SCORE header, then for each part a line with its channel and
	 * instrument, then one line per event and one line per note, each from that object's toString.
	 */
	public static String printScore(PolyRingtone pr)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("---SCORE---\n");
		Score sc = pr.getScore();
		for(int i=0; i<sc.getParts().size(); i++)
		{
			Part p = (Part)sc.getParts().get(i);
			sb.append("---PART---"+"  Channel : "+p.getChannel()+" Instrument : "+p.getInstrument()+"\n");
			sb.append("---EVENTS---\n");
			for( int j=0; j<p.getEvents().size(); j++)
			{
				TimeEvent te = (TimeEvent)p.getEvent(j);
				sb.append(te.toString()+"\n");
			}
			sb.append("---NOTES---\n");
			for( int j=0; j<p.getNotes().size(); j++)
			{
				TimeNote tn = (TimeNote)p.getNote(j);
				sb.append(tn.toString()+"\n");
			}
		}
		return sb.toString();
	}
}
