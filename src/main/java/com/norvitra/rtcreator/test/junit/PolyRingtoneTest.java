/*
 * Tests the ringtone library against sample files read from relative directories such as midi/,
 * smaf/, rtttl/ and wave/. setUp parses two MIDI files into SPMIDIFile objects, converts each to a
 * PolyRingtone, and encodes that ringtone back to an SPMIDIFile. It keeps every stage in fields
 * that several tests compare. JUnit calls setUp again before each test method, so each test starts
 * from freshly parsed copies. Most other tests open a file through Ringtone.openRingtone and apply
 * one operation, such as limiting, truncation, a tempo or volume change, looping, fading or
 * instrument substitution. They then check counts, durations, byte differences or note volumes
 * against fixed values tied to those sample files.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.IncorrectInstrumentException;
import com.norvitra.rtcreator.Instrument;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConstants;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.codecs.NokiaRingtoneParser;
import com.norvitra.rtcreator.codecs.RTTTLParser;
import com.norvitra.rtcreator.events.TimeEvent;
import com.norvitra.rtcreator.sound.spmidi.SPMIDIFile;
import com.norvitra.rtcreator.sound.spmidi.events.Event;
import com.norvitra.rtcreator.sound.spmidi.events.ProgramChangeEvent;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class PolyRingtoneTest extends TestCase {
    
    
    /**
     * Names of the two MIDI inputs loaded by setUp; they are resolved under midi/ relative to the
     * working directory.
     */
    private String inMidi0 = "axel.mid";
    private String inMidi1 = "vibra_test2.mid";
    /**
     * Raw file contents; each array is passed both to the SPMIDIFile constructor and to its parse
     * call.
     */
    private byte[] inBytes0;
    private byte[] inBytes1;

    /**
     * Parsed originals, kept so header fields and track counts can be compared with their
     * round-tripped copies.
     */
    private SPMIDIFile spmFile0;
    private SPMIDIFile spmFile1;
    /**
     * Ringtones converted from the parsed files; tests read their scores, tempo, MIP channels and
     * song names.
     */
    private PolyRingtone polyRingtone0;
    private PolyRingtone polyRingtone1;
    /**
     * Files rebuilt from polyRingtone0 and polyRingtone1, the return leg of the MIDI to ringtone
     * to MIDI round trip.
     */
    private SPMIDIFile convertedFile0;
    private SPMIDIFile convertedFile1;
    

    /**
     * Used only by testLimitTimeNew, which assigns it before reading it.
     */
    private Ringtone rt;

    /**
     * Runs the suite with the JUnit text runner; the relative file paths then depend on the
     * directory the JVM starts in.
     */
    public static void main(String[] args) {
        TestRunner.run(PolyRingtoneTest.class);
    }

    /**
     * Builds the same chain for both inputs: read bytes, parse, convert to a PolyRingtone, then
     * encode that ringtone back to an SPMIDIFile. Each stage consumes the previous stage's result,
     * so the order cannot change. If a file cannot be read, setUp throws and every test in the
     * class fails.
     */
    protected void setUp() throws Exception {
        
        inBytes0 = IOUtils.getFileContents(
            new File("midi/" + inMidi0));
        spmFile0 = new SPMIDIFile(inBytes0);
        spmFile0.parse(inBytes0);
        polyRingtone0 = new PolyRingtone();
        // The ringtone the tests use is the one returned by convertToRingtone, which replaces the
        // object assigned on the line above.
        polyRingtone0 = spmFile0.convertToRingtone();
        convertedFile0 = SPMIDIFile.createFromRingtone(polyRingtone0);
        
        inBytes1 = IOUtils.getFileContents(
            new File("midi/" + inMidi1));
        spmFile1 = new SPMIDIFile(inBytes1);
        spmFile1.parse(inBytes1);
        polyRingtone1 = new PolyRingtone();
        polyRingtone1 = spmFile1.convertToRingtone();
        convertedFile1 = SPMIDIFile.createFromRingtone(polyRingtone1);

    }
    
    /**
     * axel.mid converts to one part and vibra_test2.mid to four. The third file is opened by path
     * alone, and the cast requires openRingtone to return a PolyRingtone for it. Its vibration
     * data must end up in a non-empty vibra part while the score still has a single part.
     */
    public void testPartsCount() throws IOException {
        assertEquals(1, polyRingtone0.getScore().getPartsCount());
        assertEquals(4, polyRingtone1.getScore().getPartsCount());
        
        PolyRingtone polyRt = (PolyRingtone) Ringtone.openRingtone("midi/120_vibra.sp.mid");

        assertEquals(1, polyRt.getScore().getPartsCount());
        assertEquals(true, !polyRt.getVibraPart().isEmpty());
    }
    
    /**
     * Tempo is stored in microseconds per quarter note, as in MIDI. 500000 corresponds to
     * 60,000,000 / 500000 = 120 beats per minute, and 300000 corresponds to 200.
     */
    public void testParsedTempo() {
        assertEquals(500000, polyRingtone0.getScore().getTempo());
        assertEquals(300000, polyRingtone1.getScore().getTempo());
    }
    
    /**
     * vibra_test2.mid must yield a MIP channel array of exactly 13 entries.
     */
    public void testParsedMip() {
        assertEquals(13, polyRingtone1.getScore().getMipChannels().length);
    }
    
    /**
     * Header fields of both inputs must come through the MIDI to ringtone to MIDI round trip
     * unchanged.
     */
    public void testConvertHeader() {
        checkConvertHeader(spmFile0, convertedFile0);
        checkConvertHeader(spmFile1, convertedFile1);
    }
    
    /**
     * The first input keeps its track count through the round trip. The second comes back with two
     * tracks fewer than its source, so any change to how tracks are merged or dropped shows up
     * here.
     */
    public void testTracksCount() {
        assertEquals(spmFile0.getTracks().length, convertedFile0.getTracks().length);
        assertEquals(spmFile1.getTracks().length, convertedFile1.getTracks().length + 2);
    }
    
    /**
     * Asserts that format, pulses per quarter note and SMPTE value match between a source file and
     * its rebuilt copy.
     */
    private void checkConvertHeader(SPMIDIFile file1, SPMIDIFile file2) {
        assertEquals(file1.getFormat(), file2.getFormat());
        assertEquals(file1.getPpqn(), file2.getPpqn());
        assertEquals(file1.getSmpte(), file2.getSmpte());
        assertEquals(file1.getFormat(), file2.getFormat());
    }
    
    /**
     * Walks the events of one track in both files in step, holding at most one pending event per
     * side in event1 and event2. A slot is refilled only after its event has been compared or
     * skipped. trackNum must be a valid index in both files, or the array access throws.
     */
    private void checkConvertTrack(SPMIDIFile file1, SPMIDIFile file2, int trackNum) {
        Enumeration en1 = file1.getTracks()[trackNum].getEvents().elements();
        Enumeration en2 = file2.getTracks()[trackNum].getEvents().elements();
        Event event1 = null;
        Event event2 = null;
        

        // only channel events (IDs 8..14) are compared, other events are skipped
        while (true) {
                
            if ((event1 == null) && en1.hasMoreElements()) {
                event1 = (Event) en1.nextElement();
            }
            if ((event2 == null) && en2.hasMoreElements()) {
                event2 = (Event) en2.nextElement();
            }
            
            // Both sides are exhausted with nothing pending, so every channel event found a
            // partner.
            if ((event1 == null) && (event2 == null)) {
                return;
            }
            
            // Two pending channel events are compared by their encoded bytes. Pairing is
            // positional: the nth channel event of one track must encode exactly like the nth
            // channel event of the other.
            if ((event1 != null) && (event2 != null) 
                && (event1.getID() >= 8) && (event1.getID() <= 14) 
                && (event2.getID() >= 8) && (event2.getID() <= 14)) {
                    
                assertTrue(Arrays.equals(event1.encode(), event2.encode()));
                 
                event1 = null;
                event2 = null;       
                continue;
            }
            
            // A non-channel event is dropped from one side per pass, event1 first. The next pass
            // refills that side from its enumeration.
            if ((event1 != null) && ((event1.getID() < 8) || (event1.getID() > 14))) {
                event1 = null;
                continue;
            }
            if ((event2 != null) && ((event2.getID() < 8) || (event2.getID() > 14))) {
                event2 = null;
                continue;
            }
            // a channel event is left on one side while the other side is drained
            fail("Unpaired channel event in track " + trackNum);
        }
    }
    
    /**
     * Exports the first ringtone as RTTTL bytes, parses them back and lifts the result to a
     * PolyRingtone; the song name must survive the whole chain. The cast requires
     * RTTTLParser.parse to return a MonoRingtone.
     */
    public void testSongName1() {
        byte[] bytes = polyRingtone0.getRingtoneBytes("RTTTL");

        RTTTLParser codec = new RTTTLParser();
        MonoRingtone rt = (MonoRingtone) codec.parse(bytes);

        PolyRingtone polyRt = RingtoneUtils.getPolyRingtone(rt);
        
        assertEquals(polyRingtone0.getSongName(), polyRt.getSongName());
    }

    /**
     * Same round trip as testSongName1, but through the Nokia format and using the second input.
     */
    public void testSongName2() {
        byte[] bytes = polyRingtone1.getRingtoneBytes("NOKIA");

        NokiaRingtoneParser codec = new NokiaRingtoneParser();
        MonoRingtone rt = (MonoRingtone) codec.parse(bytes);

        PolyRingtone polyRt = RingtoneUtils.getPolyRingtone(rt);
        
        assertEquals(polyRingtone1.getSongName(), polyRt.getSongName());
    }
    
    /**
     * limit receives a format name and the value 150, and the result must be strictly shorter than
     * its input. The second case shows that an RTTTL source is also limited against the MIDI
     * format.
     */
    public void testLimit() throws IOException{
        
        final String MIDI="midi/allornothing.mid";
        final String RTTTL="rtttl/funky.txt";

        final int e = 150;

        Ringtone ring1 = Ringtone.openRingtone("MIDI", MIDI);
        Ringtone ring2 = ring1.limit("MIDI", e);
        assertTrue( ring2.getDuration() < ring1.getDuration());
        
        ring1 = Ringtone.openRingtone("RTTTL", RTTTL);
        ring2 = ring1.limit("MIDI", e);
        assertTrue( ring2.getDuration() < ring1.getDuration());
    }
    
    /**
     * getPolyphonyLevel must report 1 for allornothing.mid and 6 for vibra_test2.mid. The
     * truncation tests below rely on the second value being above 5.
     */
    public void testChannelsCount() throws IOException{
        final String MIDI0 = "midi/allornothing.mid";
        final String MIDI1 = "midi/vibra_test2.mid";

        Ringtone mr = Ringtone.openRingtone("MIDI",MIDI0);

        assertEquals(1, mr.getPolyphonyLevel());

        Ringtone mr1 = Ringtone.openRingtone("MIDI",MIDI1);

        assertEquals(6, mr1.getPolyphonyLevel());
    }
        
    /**
     * Cutting the six-voice vibra_test2.mid to 5 channels must leave a polyphony level of exactly
     * 5.
     */
    public void testTruncateChannels() throws IOException{
        final String MIDI1 = "midi/vibra_test2.mid";

        final int expexted=5;
        Ringtone mr1 = Ringtone.openRingtone("MIDI",MIDI1);

        Ringtone mr2 = mr1.truncateChannels(5);
        assertEquals(expexted, mr2.getPolyphonyLevel());
    }
    
    /**
     * Same as testTruncateChannels, but through the two-argument overload with -1 as the second
     * argument. The result must match the one-argument form.
     */
    public void testTruncateChannels2() throws IOException{
        final String MIDI1 = "midi/vibra_test2.mid";

        final int expexted=5;
        Ringtone mr1 = Ringtone.openRingtone("MIDI",MIDI1);

        Ringtone mr2 = mr1.truncateChannels(5, -1);
        assertEquals(expexted, mr2.getPolyphonyLevel());
    }

    /**
     * alisa.mid reports polyphony 28 in testPolyphonyLevel, so this test checks truncation from a
     * much higher level down to 5.
     */
    public void testTruncateChannels3() throws IOException{
        final String MIDI1 = "midi/alisa.mid";

        final int expexted=5;
        Ringtone mr1 = Ringtone.openRingtone("MIDI", MIDI1);

        Ringtone mr2 = mr1.truncateChannels(5);
        assertEquals(expexted, mr2.getPolyphonyLevel());
    }
    
    /**
     * Two-argument overload on alisa.mid; the expected level is the same as in
     * testTruncateChannels3.
     */
    public void testTruncateChannels4() throws IOException{
        final String MIDI1 = "midi/alisa.mid";

        final int expexted=5;
        Ringtone mr1 = Ringtone.openRingtone("MIDI", MIDI1);

        Ringtone mr2 = mr1.truncateChannels(5, -1);
        assertEquals(expexted, mr2.getPolyphonyLevel());
    }
    
    /**
     * The MIDI COMPACT encoder must produce strictly fewer bytes than the plain MIDI encoder for
     * the same ringtone.
     */
    public void testMidiCompact() throws IOException{
        final String MIDI = "midi/kak.mid";
        Ringtone ringtone = Ringtone.openRingtone("MIDI", MIDI);
        byte[] normalMidi = ringtone.getRingtoneBytes("MIDI");
        byte[] compactMidi = ringtone.getRingtoneBytes("MIDI COMPACT");
        assertTrue( compactMidi.length < normalMidi.length );
    }
    
    /**
     * The song names expected here are the file base names with directory and extension removed:
     * bonhomm from iMelody/bonhomm.imy and canyon from midi/canyon.mid.
     */
    public void testAutoNaming() throws IOException{
        final String IMY = "iMelody/bonhomm.imy";
        final String MIDI = "midi/canyon.mid";
        
        Ringtone ring1 = null;
        Ringtone ring2 = null;
        
        ring1 = Ringtone.openRingtone("IMELODY", IMY);
        ring2 = Ringtone.openRingtone("MIDI", MIDI);
        
        assertEquals("bonhomm", ring1.getSongName());
        assertEquals("canyon", ring2.getSongName());
        
    }
    
    /**
     * limitTime takes a start and an end in the same units as getDuration, and the result may last
     * no longer than end minus start. The first window, 10000 to 20000, allows errTime of slack,
     * so up to 11000. The others allow none: 5000 to 7500 must give at most 2500, and 800 to 900
     * at most 100.
     */
    public void testLimitTimeNew() throws IOException{
        
        final String MIDI="midi/kak.mid";
        final int errTime = 1000;
       
        rt = Ringtone.openRingtone("MIDI",MIDI);

        Ringtone tmpRt10;
        tmpRt10 = rt.limitTime( 10000,20000 );
        assertTrue(tmpRt10.getDuration() <= 10000 + errTime);

        tmpRt10 = rt.limitTime( 0, 5000 );
        assertTrue(tmpRt10.getDuration() <= 5000);
        
        tmpRt10 = rt.limitTime( 5000, 7500 );
        assertTrue(tmpRt10.getDuration() <= 2500 );
        
        tmpRt10 = rt.limitTime( 800, 900 );
        assertTrue(tmpRt10.getDuration() <= 100 );

    }
    
    /**
     * truncateTracks keeps only the listed tracks, here 1 and 2, and renumbers them from zero. Old
     * track 1 becomes 0 and old track 2 becomes 1, each with its note count unchanged. -1 is
     * passed for the other two parameters.
     */
    public void testGetTrackNotesCount() throws IOException{
       final String MIDI="midi/kak.mid";
       Ringtone rt = Ringtone.openRingtone("MIDI",MIDI);
       Ringtone tmpRt = rt.truncateTracks(-1,new int[]{1,2},-1);
       
       int tracksCount = tmpRt.getTracksCount();
       assertEquals(2, tracksCount);
       
       assertEquals(rt.getTrackNotesCount(1), tmpRt.getTrackNotesCount(0));
       assertEquals(rt.getTrackNotesCount(2), tmpRt.getTrackNotesCount(1));
    }
    
    /**
     * Samples instantaneous polyphony at times 0, 1000, ... 9000. Each reading must be no greater
     * than the overall polyphony level, which therefore has to act as an upper bound.
     */
    public void testGetIstantPolyphony() throws IOException{
       final String MIDI="midi/kak.mid";
       Ringtone rt = Ringtone.openRingtone("MIDI",MIDI);
       final int MAX_POLYPHONY_VALUE = rt.getPolyphonyLevel();
       
       int[] istPolyphony = new int[10];
       for (int i=0; i<istPolyphony.length; i++) {
           istPolyphony[i] = rt.getInstantPolyphony(i*1000);
       }
       for (int i=0; i<istPolyphony.length; i++) {
           assertTrue(MAX_POLYPHONY_VALUE >= istPolyphony[i]);
       }
    }
    
    /**
     * Only checks that encoding a MIDI source to both SMAF variants completes without throwing;
     * the returned bytes are discarded.
     */
    public void testMa2ForGetRingtoneBytes() throws IOException{
       final String SMF="midi/solo.mid";
       Ringtone rt = Ringtone.openRingtone("MIDI", SMF);

       rt.getRingtoneBytes("SMAF MA2");
       rt.getRingtoneBytes("SMAF MA3");
    }
    
    /**
     * Each duration must lie strictly within errTime of its expected value. canyon.mid must read
     * between 120001 and 121999, kak.mid around 203000, and tatu.mid around 26000.
     */
    public void testDuration() throws IOException{
        final String tenSecondsSong  = "midi/canyon.mid";
        final String minuteSecondsSong  = "midi/kak.mid";
        final String halfAminuteSong  = "midi/tatu.mid";
        
        Ringtone ring1;
        ring1 = Ringtone.openRingtone("MIDI",tenSecondsSong);
        final int firstTime = ring1.getDuration();
        ring1 = Ringtone.openRingtone("MIDI",minuteSecondsSong);
        final int mediumTime = ring1.getDuration();
        ring1 = Ringtone.openRingtone("MIDI",halfAminuteSong);
        final int shortTime = ring1.getDuration();
        
        final int errTime = 1000;
                
        assertTrue(Math.abs(firstTime  - 121000) < errTime); 
        assertTrue(Math.abs(mediumTime  - 203000) < errTime);
        assertTrue(Math.abs(shortTime  - 26000) < errTime);
        
    }
    
    /**
     * Volume strings are relative: "-10" followed by "+10" returns to the default. "+10%"
     * multiplies and truncates to int, so 100 becomes 110. The dB forms step through
     * RingtoneUtils' decibel conversion. After -2 dB and then +2 dB, the volume must equal the
     * pre-step value converted to decibels and back, so rounding in that conversion is tolerated
     * as long as it is reproducible.
     */
    public void testStringVolume() throws IOException{
        final String MIDI="midi/kak.mid";
        
        Ringtone r = Ringtone.openRingtone("MIDI", MIDI);
        int defaultValue = r.getSongVolume();
        r.setSongVolume("-10");
        int reducedValue = r.getSongVolume();
        r.setSongVolume("+10");
        int increasedValue = r.getSongVolume();
        
        assertEquals( defaultValue - 10 , reducedValue );
        assertEquals( defaultValue, increasedValue );

        r.setSongVolume("+10%");
        int percentIncreaseValue = r.getSongVolume();
        assertEquals( (int)(increasedValue * 1.1) , percentIncreaseValue );
        
        // Expected result of the dB round trip, computed before the dB steps change the volume.
        int percentIncreaseValueInDB = RingtoneUtils.getMidiVolumeFromDecibels(RingtoneUtils.getDecibelsFromMidiVolume(percentIncreaseValue));
        r.setSongVolume("-2dB");
        assertTrue( percentIncreaseValue > r.getSongVolume() );
        r.setSongVolume("+2dB");
        assertEquals(percentIncreaseValueInDB, r.getSongVolume());
    }
        
    /**
     * mip[0] and oldTrackMip are the same array, so the increment also changes oldTrackMip[1]. The
     * assertion therefore checks that setMIPTable stored the incremented value. If the entry was
     * 5, the re-read entry must be 6.
     */
    public void testMIPAcessors() throws IOException{
        final String MIDI= "midi/kak.mid";
        Ringtone mr = Ringtone.openRingtone("MIDI",MIDI);
        int[][] mip = mr.getMIPTable();
        //change mip value
        int[] oldTrackMip = mip[0];
        mip[0][1] = oldTrackMip[1] + 1;
        mr.setMIPTable(mip);
        //get mip value again
        int[][] newMip = mr.getMIPTable();
        int[] newTrackMip = newMip[0];
        assertEquals(oldTrackMip[1], newTrackMip[1]);
    }
    
    /**
     * Expected polyphony levels for five MIDI files; any change to how simultaneous notes are
     * counted shifts these numbers.
     */
    public void testPolyphonyLevel() throws IOException{
    	Ringtone r = null;
        final String MIDI1= "midi/kak.mid";
        final String MIDI2= "midi/vibra_test2.mid";
        final String MIDI3= "midi/alisa.mid";
        final String MIDI4= "midi/canyon.mid";
        final String MIDI5= "midi/walkure.mid";

        r = Ringtone.openRingtone("MIDI",MIDI1);
        assertEquals(18,r.getPolyphonyLevel());

        r = Ringtone.openRingtone("MIDI",MIDI2);
        assertEquals(6,r.getPolyphonyLevel());

        r = Ringtone.openRingtone("MIDI",MIDI3);
        assertEquals(28,r.getPolyphonyLevel());

        r = Ringtone.openRingtone("MIDI",MIDI4);
        assertEquals(20,r.getPolyphonyLevel());

        r = Ringtone.openRingtone("MIDI",MIDI5);
        assertEquals(40,r.getPolyphonyLevel());
    
    }
    
    /**
     * Three parallel arrays hold the file path, the format name and the expected durations. Each
     * row lists the expected values of getDuration(), getDuration(false) and getDuration(true), in
     * that order. The tolerance is 1% of the expected value by integer division, so 203666 allows
     * a deviation of 2036, and an expected zero must be met exactly.
     */
    public void testPCMandNoteBasedDuration() throws IOException{
        Ringtone ring;
        final String[] rtStrings= {
            "midi/kak.mid", 
            "midi/canyon.mid",  
            "rtttl/axelF.rtx",
            "smaf/young.ma2.mmf", 
            "wave/chimes.wav",
            "wave/turnoff.wav", 
            "smaf/funky.ma3.mmf",
        };
        
        final String[] drug= {
            "MIDI",  
            "MIDI",  
            "RTTTL", 
            "SMAF",  
            "WAVE",  
            "WAVE",  
            "SMAF",  
        };
        
        // In this table, the MIDI and RTTTL rows expect the full duration from getDuration(false)
        // and zero from getDuration(true). The WAVE rows expect the reverse, and the two SMAF rows
        // differ from each other.
        final int[][] anyDuration = {
            {203666, 203666, 0}, 
            {120439, 120439, 0}, 
            {14459, 14459, 0}, 
            {4200, 0, 4200}, 
            {631, 0, 631}, 
            {1840, 0, 1840}, 
            {9545, 9545, 9496}, 
        };
        
        final int errorRatio = 100;
        for (int i = 0; i < rtStrings.length; i++) {
            ring = Ringtone.openRingtone(drug[i], rtStrings[i]);
            assertTrue(Math.abs(anyDuration[i][0] - ring.getDuration()) <= anyDuration[i][0]/errorRatio);
            assertTrue(Math.abs(anyDuration[i][1] - ring.getDuration(false)) <= anyDuration[i][1]/errorRatio);
            assertTrue(Math.abs(anyDuration[i][2] - ring.getDuration(true)) <= anyDuration[i][2]/errorRatio);
        }
    }
    
    /**
     * truncatePolyphonyLevel(n) must return a ringtone whose level is exactly n, checked with 4
     * and 9.
     */
    public void testPolyphonyLevel2() throws IOException{
    	Ringtone r = null;
        final String MIDI1= "midi/cocacola.mid";
        final String MIDI2= "midi/canyon.mid";

        r = Ringtone.openRingtone("MIDI",MIDI1);
        assertEquals(4,r.truncatePolyphonyLevel(4).getPolyphonyLevel());

        r = Ringtone.openRingtone("MIDI",MIDI2);
        assertEquals(9,r.truncatePolyphonyLevel(9).getPolyphonyLevel());
    }
    
    /**
     * Tempo strings accept a unit suffix of mpqn, bpm or M, and a bare number is read as beats per
     * minute. 300 bpm gives 60,000,000 / 300 = 200000 microseconds per quarter, 300000 mpqn gives
     * 200 bpm, and 120 bpm gives 500000.
     */
    public void testTempo() throws IOException{
        Ringtone r = null;
        final String MIDI1 = "midi/kak.mid";
        r = Ringtone.openRingtone("MIDI",MIDI1);
        
        int TEMPO_DEFAULT = 75;
        int tempo = r.getTempo(RingtoneConstants.TEMPO_UNIT_BPM);
        assertEquals(TEMPO_DEFAULT,tempo);

        r.setTempo("300000mpqn");
        tempo = r.getTempo(RingtoneConstants.TEMPO_UNIT_BPM);
        assertEquals(200,tempo);
        
        r.setTempo("120 bpm");
        tempo = r.getTempo(RingtoneConstants.TEMPO_UNIT_MPQN);
        assertEquals(500000,tempo);

        r.setTempo("300000 M");
        tempo = r.getTempo(RingtoneConstants.TEMPO_UNIT_BPM);
        assertEquals(200,tempo);
        
        r.setTempo("300");
        tempo = r.getTempo(RingtoneConstants.TEMPO_UNIT_MPQN);
        assertEquals(200000,tempo);
  
    }   
    
    /**
     * getType must return 0 for the four MIDI files and the first two SMAF files, 1 for the next
     * three SMAF files, and 2 for the last two.
     */
    public void testType() throws IOException{
    	Ringtone r = null;
        r = Ringtone.openRingtone("MIDI", "midi/axel.mid");
        assertEquals(0,r.getType());
        r = Ringtone.openRingtone("MIDI", "midi/privet.mid");
        assertEquals(0,r.getType());
        r = Ringtone.openRingtone("MIDI", "midi/vibra_test2.mid");
        assertEquals(0,r.getType());
        r = Ringtone.openRingtone("MIDI", "midi/alisa.mid");
        assertEquals(0,r.getType());
        r = Ringtone.openRingtone("SMAF", "smaf/Click02.spf");
        assertEquals(0,r.getType());
        r = Ringtone.openRingtone("SMAF", "smaf/cocacola.mmf");
        assertEquals(0,r.getType());

        r = Ringtone.openRingtone("SMAF", "smaf/Simba_SMAFMA2.mmf");
        assertEquals(1,r.getType());
        r = Ringtone.openRingtone("SMAF", "smaf/young.ma2.mmf");
        assertEquals(1,r.getType());
        r = Ringtone.openRingtone("SMAF", "smaf/young.ma3.mmf");
        assertEquals(1,r.getType());

        r = Ringtone.openRingtone("SMAF", "smaf/FunkyDEMO_SMAFMA2.mmf");
        assertEquals(2,r.getType());
        r = Ringtone.openRingtone("SMAF", "smaf/funky.ma3.mmf");
        assertEquals(2,r.getType());
    }
    
    /**
     * getInstrument must throw IncorrectInstrumentException for number 129 with bank 0 and for
     * number 55 with bank 1. Reaching fail means no exception was raised.
     */
    public void testIncorrectInstruments() {
        
        //test wrong instrument number
        try {
            Instrument.getInstrument(129, 0);
            fail("Exception (wrong instrument number) not thrown!");
        } catch (IncorrectInstrumentException e) {
            // it is ok
        }

        //test wrong bank
        try {
            Instrument.getInstrument(55, 1);
            fail("Exception (wrong bank) not thrown!");
        } catch (IncorrectInstrumentException e) {
            // it is ok
        }
        
    }
    
    /**
     * isPercussion separates the melodic guitar from the hand clap. Substituting the clap for the
     * guitar must throw, even on an empty PolyRingtone. The byte-difference counts then fix how
     * many bytes each substitution changes in the MIDI output: one for vibra_test2.mid, 52 for
     * Faint.mid, and 4 for the two-entry map on the SMAF file. The output length stays the same
     * each time.
     */
    public void testInstruments() throws IOException {
        //test instruments
        Instrument guitar = Instrument.ACOUSTIC_GUITAR_STEEL;
        Instrument bangon = Instrument.BANJO;
        Instrument clap   = Instrument.HAND_CLAP;
        
        assertFalse(guitar.isPercussion());
        assertTrue(clap.isPercussion());

        //test percussion substitution exception
        Ringtone ringtone2 = new PolyRingtone();
        try {
            ringtone2.substituteInstrument(guitar, clap);
            fail("Exception (wrong substitution) not thrown!");
        } catch (IncorrectInstrumentException e) {
            // it is ok
        }
        
        //test melodic instrument substitution
        Ringtone ringtone3 = Ringtone.openRingtone("midi/vibra_test2.mid");

        byte[] rtBytes = ringtone3.getRingtoneBytes("MIDI");

        ringtone3.substituteInstrument(Instrument.FRENCH_HORN, Instrument.WHISTLE);
        
        byte[] modifiedRtBytes = ringtone3.getRingtoneBytes("MIDI");

        // Equal lengths are asserted first so the byte-by-byte loop can index both arrays with one
        // bound.
        assertEquals(rtBytes.length, modifiedRtBytes.length);

        int diff = 0;
        for (int i = 0; i < rtBytes.length; i++) {
            if (rtBytes[i] != modifiedRtBytes[i]) diff++;
        }
        
        assertEquals(1, diff);
        
        Ringtone ringtone4 = Ringtone.openRingtone("midi/Faint.mid");
        byte[] rtBytes4 = ringtone4.getRingtoneBytes("MIDI");
        ringtone4.substituteInstrument(Instrument.getInstrument(34, 128), Instrument.LONG_WHISTLE);
        byte[] modifiedRtBytes4 = ringtone4.getRingtoneBytes("MIDI");
        assertEquals(rtBytes4.length, modifiedRtBytes4.length);
        int diff4 = 0;
        for (int i = 0; i < rtBytes4.length; i++) {
            if (rtBytes4[i] != modifiedRtBytes4[i])
                diff4++;
        }
        assertEquals(52, diff4);

        //test mass instrument substitution
        Ringtone ringtone5 = Ringtone.openRingtone("smaf/FunkyDEMO_SMAFMA2.mmf");
        
        byte[] rtBytes5 = ringtone5.getRingtoneBytes("MIDI");

        // Maps each instrument to replace to its substitute; both entries are applied in a single
        // substituteInstruments call.
        Map instruments = new HashMap();
        instruments.put(Instrument.BRIGHT_ACOUSTIC_PIANO, Instrument.TUBA);
        instruments.put(Instrument.getInstrument(33), Instrument.WHISTLE);
        
        ringtone5.substituteInstruments(instruments);
        
        byte[] modifiedRtBytes5 = ringtone5.getRingtoneBytes("MIDI");

        assertEquals(rtBytes5.length, modifiedRtBytes5.length);

        int diff5 = 0;
        for (int i = 0; i < rtBytes5.length; i++) {
            if (rtBytes5[i] != modifiedRtBytes5[i]) {
                diff5++;
            }
        }
        assertEquals(4, diff5);
        
    }

    /**
     * The ringtone is cut to 10000..20000 and then faded with fadeIn_time. After that, the first
     * ProgramChangeEvent of each part except the last must carry the program listed in fields_1 at
     * that part's index. The inner break means only the first program change per part is checked,
     * and a part with none is not asserted.
     */
    public void testLimitTime() throws IOException{
    	final String FILE = "midi/Meladze-Inostranec.sp.mid";
    	int fadeIn_time = 3000;
    	int fields_1[] = {65, 35, 30, 49, 48};
    	
    	PolyRingtone r = (PolyRingtone) Ringtone.openRingtone(FILE);
    	r = (PolyRingtone) r.limitTime(10000, 20000);
		r = (PolyRingtone) r.fade(fadeIn_time);

		for (int i = 0; i < r.getScore().getParts().size() - 1; i++) {
			
			Part part= r.getScore().getPart(i);
			for (int j = 0; j < part.getEvents().size(); j++) {
				
				TimeEvent event = part.getEvent(j);
				if (event.getEvent() instanceof ProgramChangeEvent) {

					assertEquals(((ProgramChangeEvent) event.getEvent()).getProgram(), fields_1[i]);
					break;
				}
			}
		}
    }
        
    /**
     * setLoopCount(n) is expected to yield n + 1 copies of the material. It is called here with 2,
     * so every part must hold three times its original notes and events, while the part count
     * stays the same.
     */
    public void testSetLoopCountNoteParts() throws IOException{
    	
    	final String SMAF_MMF = "smaf/cocacola.mmf";
    	int loopCount=3;
    	int partsCount=0;  
	    int[] notesCountsBeforeProc;
	    int[] eventsCountsBeforeProc;
	    
	   
		Ringtone ringtone; 
    	ringtone=Ringtone.openRingtone(SMAF_MMF);

    	partsCount=(((PolyRingtone)(ringtone)).getScore().getPartsCount());
    	notesCountsBeforeProc=new int[partsCount];
    	eventsCountsBeforeProc=new int[partsCount];
    	
    	for (int i=0; i<partsCount; i++){
    		notesCountsBeforeProc[i]=((PolyRingtone)(ringtone)).getScore().getPart(i).getNotes().size();
    		eventsCountsBeforeProc[i]=((PolyRingtone)(ringtone)).getScore().getPart(i).getEvents().size();
    	}
    	
    	ringtone.setLoopCount(loopCount-1);

    	assertEquals(((PolyRingtone)(ringtone)).getScore().getPartsCount(), partsCount);

    	for (int i=0; i<((PolyRingtone)(ringtone)).getScore().getPartsCount(); i++){
    		assertEquals(((PolyRingtone)(ringtone)).getScore().getPart(i).getNotes().size(), notesCountsBeforeProc[i]*loopCount);
    		assertEquals(((PolyRingtone)(ringtone)).getScore().getPart(i).getEvents().size(), eventsCountsBeforeProc[i]*loopCount);
    	}
    	
    }
		
    /**
     * For PCM data, looping with 3 must leave the sample data list at its original size. The
     * sample headers, by contrast, must grow to four times their original count.
     */
    public void testSetLoopCountPCMParts() throws IOException{
    	
    	final String MIDI_SMAFMA2="smaf/Simba_SMAFMA2.mmf";
    	int loopCount=3;
	    int samleDataRecordsCountBeforeProc=0;
	    int samleHeaderRecordsCountBeforeProc=0;
    	
		Ringtone ringtone; 
    	ringtone=Ringtone.openRingtone(MIDI_SMAFMA2);
    	
    	samleDataRecordsCountBeforeProc=(((PolyRingtone)(ringtone)).getPcmScore().getSampleData().size());
    	samleHeaderRecordsCountBeforeProc=(((PolyRingtone)(ringtone)).getPcmScore().getSampleHeaders().size());
    	
    	ringtone.setLoopCount(loopCount);

    	assertEquals(((PolyRingtone)(ringtone)).getPcmScore().getSampleData().size(), samleDataRecordsCountBeforeProc);
    	assertEquals(((PolyRingtone)(ringtone)).getPcmScore().getSampleHeaders().size(), samleHeaderRecordsCountBeforeProc*(loopCount+1));
    	
    }
		
    /**
     * Combines both checks on a file holding notes and PCM data. With loopCount 3, notes, events
     * and sample headers each grow fourfold, while sample data keeps its size. Counts are captured
     * before setLoopCount because it changes the ringtone in place.
     */
    public void testSetLoopCountNotePCMParts() throws IOException{
    	
    	final String SMAF_TWIST="smaf/twist.mmf";
    	int loopCount=3;
	    int[] notesCountsBeforeProc=null;
	    int[] eventsCountsBeforeProc=null;
	    int partsCount=0;
	    int samleDataRecordsCountBeforeProc=0;
	    int samleHeaderRecordsCountBeforeProc=0;
    	
		Ringtone ringtone; 
    	ringtone=Ringtone.openRingtone(SMAF_TWIST);

    	partsCount=(((PolyRingtone)(ringtone)).getScore().getPartsCount());
    	notesCountsBeforeProc=new int[partsCount];
    	eventsCountsBeforeProc=new int[partsCount];
    	samleDataRecordsCountBeforeProc=(((PolyRingtone)(ringtone)).getPcmScore().getSampleData().size());
    	samleHeaderRecordsCountBeforeProc=(((PolyRingtone)(ringtone)).getPcmScore().getSampleHeaders().size());
    	
    	for (int i=0; i<partsCount; i++){
    		notesCountsBeforeProc[i]=((PolyRingtone)(ringtone)).getScore().getPart(i).getNotes().size();
    		eventsCountsBeforeProc[i]=((PolyRingtone)(ringtone)).getScore().getPart(i).getEvents().size();
    	}
    	
    	ringtone.setLoopCount(loopCount);

    	assertEquals(((PolyRingtone)(ringtone)).getScore().getPartsCount(), partsCount);

    	for (int i=0; i<((PolyRingtone)(ringtone)).getScore().getPartsCount(); i++){
    		assertEquals(((PolyRingtone)(ringtone)).getScore().getPart(i).getNotes().size(), notesCountsBeforeProc[i]*(loopCount+1));
    		assertEquals(((PolyRingtone)(ringtone)).getScore().getPart(i).getEvents().size(), eventsCountsBeforeProc[i]*(loopCount+1));
    	}
    	
    	assertEquals(((PolyRingtone)(ringtone)).getPcmScore().getSampleData().size(), samleDataRecordsCountBeforeProc);
    	assertEquals(((PolyRingtone)(ringtone)).getPcmScore().getSampleHeaders().size(), samleHeaderRecordsCountBeforeProc*(loopCount+1));
    	
    }
		        
    /**
     * getPartVolume takes a time position and reports the part's volume at that point. Part 0 must
     * read 61, 59 and 64, and part 4 must read 73, 77 and 80, at 0, 10000 and 100000.
     */
    public void testPartVolume() throws IOException{
    	
    	final String FILE_NAME = "midi/1069.mid";
    	
    	Ringtone ringtone; 
    	
    	ringtone=Ringtone.openRingtone(FILE_NAME);
    	
    	assertEquals(61, ((PolyRingtone)(ringtone)).getScore().getPart(0).getPartVolume(0));
    	assertEquals(59, ((PolyRingtone)(ringtone)).getScore().getPart(0).getPartVolume(10000));
    	assertEquals(64, ((PolyRingtone)(ringtone)).getScore().getPart(0).getPartVolume(100000));

    	assertEquals(73, ((PolyRingtone)(ringtone)).getScore().getPart(4).getPartVolume(0));
    	assertEquals(77, ((PolyRingtone)(ringtone)).getScore().getPart(4).getPartVolume(10000));
    	assertEquals(80, ((PolyRingtone)(ringtone)).getScore().getPart(4).getPartVolume(100000));
    	
    }
    
    /**
     * fadeIn ramps volume up from the start of the ringtone. With 5000 on cocacola.mid, note 0 of
     * part 3 must read 0, note 10 must read 62 and note 50 must read 100. On twist.mmf with 15000,
     * part 1 rises from 12 at note 0 to 63 at note 100. The PCM sample data is affected too and is
     * checked at samples 0 and 1000.
     */
    public void testFadeIn() throws IOException{
    	
    	final String FILE_NAME = "midi/cocacola.mid";
    	final String SMAF_SIMBA_SMAFMA2 = "smaf/Simba_SMAFMA2.mmf";
    	final String SMAF_TWIST = "smaf/twist.mmf";
    	int modifiedVolume=0;
    	
    	Ringtone ringtone; 

    	ringtone=Ringtone.openRingtone(FILE_NAME).fadeIn(5000);
    	assertEquals(0, ((PolyRingtone)(ringtone)).getScore().getPart(3).getNote(0).getVolume());
    	assertEquals(62, ((PolyRingtone)(ringtone)).getScore().getPart(3).getNote(10).getVolume());
    	assertEquals(100, ((PolyRingtone)(ringtone)).getScore().getPart(3).getNote(50).getVolume());
    	
    	ringtone=Ringtone.openRingtone(SMAF_SIMBA_SMAFMA2).fadeIn(15000);
    	// The element at index 1 of getSampleData is cast to Wave, so that list must hold at least
    	// two entries for this file.
    	assertEquals(0, ((Wave)(((PolyRingtone)(ringtone)).getPcmScore().getSampleData().get(1))).getChannel(0).getSample(0));
    	assertEquals(-1, ((Wave)(((PolyRingtone)(ringtone)).getPcmScore().getSampleData().get(1))).getChannel(0).getSample(1000));
    	    	
    	ringtone=Ringtone.openRingtone(SMAF_TWIST).fadeIn(15000);
    	modifiedVolume=12;
    	assertEquals(modifiedVolume, ((PolyRingtone)(ringtone)).getScore().getPart(1).getNote(0).getVolume());
    	modifiedVolume=18;
    	assertEquals(modifiedVolume, ((PolyRingtone)(ringtone)).getScore().getPart(1).getNote(10).getVolume());
    	modifiedVolume=47;
    	assertEquals(modifiedVolume, ((PolyRingtone)(ringtone)).getScore().getPart(1).getNote(50).getVolume());
    	modifiedVolume=63;
    	assertEquals(modifiedVolume, ((PolyRingtone)(ringtone)).getScore().getPart(1).getNote(100).getVolume());
    	
    	assertEquals(10, ((Wave)(((PolyRingtone)(ringtone)).getPcmScore().getSampleData().get(0))).getChannel(0).getSample(0));
    	assertEquals(1, ((Wave)(((PolyRingtone)(ringtone)).getPcmScore().getSampleData().get(0))).getChannel(0).getSample(1000));
    	
    }
}
