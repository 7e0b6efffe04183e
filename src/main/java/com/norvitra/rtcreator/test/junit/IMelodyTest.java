/*
 * Tests the library's iMelody support. setUp parses a fixture into `rt` before every test. Most
 * tests convert it with getRingtoneBytes, passing a format name and space-separated options in one
 * string. They check the result by reparsing it, measuring its length, or searching the text.
 * equalWithoutSpecials compares two mono ringtones by their TempoNote entries alone, skipping
 * every other Note type, so formats that cannot hold special notes can still be compared with the
 * source. Fixture paths are relative to the working directory.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Note;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.TempoNote;
import com.norvitra.rtcreator.codecs.NokiaRingtoneParser;
import com.norvitra.rtcreator.codecs.RTTTLParser;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import junit.framework.TestCase;

public class IMelodyTest extends TestCase
{
    /**
     * Folder prefix for every iMelody fixture path.
     */
    static final String dir = "iMelody/";
    static final String inImy = dir + "funky.imy";
    
    /**
     * Replaced by setUp before each test method, so no test sees another test's changes.
     */
    Ringtone rt = null;
    
    protected void setUp() throws IOException {
        // The format name is given explicitly, and the file is passed as raw bytes.
        rt = Ringtone.openRingtone("IMELODY", IOUtils.getFileContents(new File(dir + "funky.imy")));
    }
    
    /**
     * Passes as long as none of the three conversions throws; their output is not inspected.
     */
    public void testConversionSpecialNotesForMonoFormats(){
        rt.getRingtoneBytes("RTTTL");
        rt.getRingtoneBytes("NOKIA");
        rt.getRingtoneBytes("EMELODY");
    }
    
    /**
     * Round trip: encode as RTTTL, parse the bytes back, and compare tempo notes only.
     */
    public void testSpecialNotesForRtttl() throws IOException{
        byte[] ringtoneBytes = rt.getRingtoneBytes("RTTTL");
        Ringtone ringtone = new RTTTLParser().parse(ringtoneBytes);
        assertTrue(equalWithoutSpecials(rt, ringtone));
    }
    
    public void testSpecialNotesForNokia(){
        byte[] ringtoneBytes = rt.getRingtoneBytes("NOKIA");
        Ringtone ringtone = new NokiaRingtoneParser().parse(ringtoneBytes);
        assertTrue(equalWithoutSpecials(rt, ringtone));
    }
    
    public void testSongVolume() throws IOException{
        // Opened from a path string rather than bytes; the test only requires that
        // setSongVolume(10) does not throw.
        Ringtone imy = Ringtone.openRingtone("IMELODY", dir + "funky.imy");
        imy.setSongVolume(10);
    }
    
    /**
     * Converting these RTTTL fixtures to iMelody must never put an octave prefix, an asterisk plus
     * a digit, directly before a rest `r`.
     */
    public void testNoScaleBeforeRest() throws IOException{
        String[] names = new String[]{"movies","overprotected"};
        for(int i = 0; i < names.length; i++){
            String fileName = "rtttl/" + names[i] + ".txt";
            Ringtone r = Ringtone.openRingtone("RTTTL", fileName);
            byte[] ringtoneBytes = r.getRingtoneBytes("IMELODY");
            String stringImy = new String(ringtoneBytes);
            assertEquals(-1,stringImy.indexOf("*0r"));
            assertEquals(-1,stringImy.indexOf("*1r"));
            assertEquals(-1,stringImy.indexOf("*2r"));
            assertEquals(-1,stringImy.indexOf("*3r"));
            assertEquals(-1,stringImy.indexOf("*4r"));
            assertEquals(-1,stringImy.indexOf("*5r"));
            assertEquals(-1,stringImy.indexOf("*6r"));
            assertEquals(-1,stringImy.indexOf("*7r"));
            assertEquals(-1,stringImy.indexOf("*8r"));
            assertEquals(-1,stringImy.indexOf("*9r"));
        }
    }
    
    public void testForbidSpecialOption() throws IOException {
        byte[] ringtoneBytes = rt.getRingtoneBytes("IMELODY");
        // For this fixture, forbidding special notes must give strictly shorter output than the
        // default encoding.
        byte[] imyForbiddenSpecial = rt.getRingtoneBytes("IMELODY FORBID-SPECIAL-NOTES");
        assertTrue(imyForbiddenSpecial.length < ringtoneBytes.length);
    }
    
    /**
     * Returns false unless both ringtones are MonoRingtone. Walks both note lists in step, holding
     * at most one pending note per side. Each non-TempoNote is dropped and the loop restarts to
     * refill that side. Pending tempo notes are compared with almostEquals; the first mismatch
     * gives false. When one side runs out, the other side's pending note and every remaining tempo
     * note must have note value 0. Example: [T(c), T(0)] against [T(c)] matches c, then finds only
     * T(0) left, so the result is true.
     */
    public static boolean equalWithoutSpecials(Ringtone ringtone1, Ringtone ringtone2){
        if(ringtone1 instanceof MonoRingtone && ringtone2 instanceof MonoRingtone){
            Enumeration notes1 = ((MonoRingtone) ringtone1).getNotes().elements();
            Enumeration notes2 = ((MonoRingtone) ringtone2).getNotes().elements();
            
            Note note1 = null;
            Note note2 = null;
            
            // Keeps going while either side has a pending note or unread elements.
            while(note1 != null || note2 != null || notes1.hasMoreElements() || notes2.hasMoreElements()){

                if(note1 == null && notes1.hasMoreElements())
                    note1 = (Note)notes1.nextElement();
                
                if(note2 == null && notes2.hasMoreElements())
                    note2 = (Note)notes2.nextElement();

                // The continue ensures that a dropped entry is replaced before any comparison
                // happens.
                if(note1 != null && !(note1 instanceof TempoNote)){
                    note1 = null;
                    continue;
                }
                
                if(note2 != null && !(note2 instanceof TempoNote)){
                    note2 = null;
                    continue;
                }
                
                // One list is exhausted; trailing tempo notes on the other side count as equal
                // only if all have note 0.
                if(note1 == null || note2 == null){
                    if(note1 == null) 
                        if(((TempoNote)note2).getNote() != 0 || thereAreTrueNotes(notes2))
                            return false;
                        else
                            return true;
                        
                    if(note2 == null)
                        if(((TempoNote)note1).getNote() != 0 || thereAreTrueNotes(notes1))
                            return false;
                        else
                            return true;
                }

                if(note1.almostEquals(note2)) {
                    // Both pending notes are consumed together, so the next pass fetches one fresh
                    // note from each list.
                    note2 = note1 = null;
                    continue;
                }
                
                return false;
                
            }
            return true;
        
        }
        else
            return false;
    }
    
    /**
     * Consumes the rest of the enumeration and returns true at the first TempoNote with a nonzero
     * note; other elements are ignored.
     */
    private static boolean thereAreTrueNotes(Enumeration e){
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if(o instanceof TempoNote){
                if(((TempoNote)o).getNote() != 0)
                    return true;
            }
        }
        return false;
    }
    
    public void testMonoPoly() throws IOException
    {
        Ringtone ringtone = Ringtone.openRingtone("IMELODY", IOUtils.getFileContents(new File(dir + "funky.imy")));
        // The mono-to-poly-to-mono round trip must keep the tempo notes.
        assertTrue( equalWithoutSpecials(ringtone, RingtoneUtils.getMonoRingtone( RingtoneUtils.getPolyRingtone( (MonoRingtone) ringtone ) )) );
    }
    
    public void testHex() throws IOException
    {
        tryHex("IMELODY FIND-CYCLES");
        tryHex("EMELODY EXTENDED FIND-CYCLES");
        tryHex("EMELODY");
    }
    
    /**
     * The output with " HEX" appended, decoded back from hex text, must equal the plain output
     * byte for byte. Comparing lengths first keeps the loop index in range for both arrays.
     */
    private void tryHex(String typeAndOptions)
    {
        byte[] binary =  rt.getRingtoneBytes( typeAndOptions );
        String hex = new String(rt.getRingtoneBytes( typeAndOptions + " HEX" ));
        byte[] bytesFromHex = NumericUtils.getBytesFromHex(hex);
        
        assertEquals(binary.length, bytesFromHex.length);
        
        for (int i = 0; i < binary.length; i++)
            assertEquals(binary[i], bytesFromHex[i]);
    }
    
    public void testNoHeaders() throws IOException{
        // Only a path is passed, with no format name.
        Ringtone ringtone = Ringtone.openRingtone(dir + "aha.imy");
        
        byte[] withoutHeaders = ringtone.getRingtoneBytes("IMELODY NO-CRLF NO-HEADERS NO-BEAT");
        // Exact sizes for this fixture: leaving out NO-BEAT adds 10 bytes, 52 versus 62.
        assertEquals(52,withoutHeaders.length);
        
        byte[] unloimy = ringtone.getRingtoneBytes("IMELODY NO-CRLF NO-HEADERS");
        assertEquals(62,unloimy.length);
        
    }
    
    public void testIsHexString(){
        assertTrue(NumericUtils.isHexString("4FA1B50032"));
        assertTrue(NumericUtils.isHexString("4fa1b50032ee"));
        // Expected false because of the odd length (9 digits); the next case fails on the non-hex
        // `h`.
        assertFalse(NumericUtils.isHexString("4FA1B5003"));
        assertFalse(NumericUtils.isHexString("4fa1b5h032ee"));
    }
    
    public void testParseHex() throws IOException{
        Ringtone ringtone = Ringtone.openRingtone("iMelody/aha.imy");
        byte[] imydemo = ringtone.getRingtoneBytes("IMELODY NO-CRLF HEX");
        // The hex text output is reopened with no format name, and the result must have the same
        // duration.
        Ringtone ringtone2 = Ringtone.openRingtone(imydemo);
        assertEquals(ringtone.getDuration(),ringtone2.getDuration());
    }
    
    public void testMalformedRingtones() throws IOException{
        String[] names = new String[]{"IMY","ems_0006"};
        for(int i = 0; i < names.length; i++){
            String fileName = dir + names[i] + ".imy";
            // The fixtures are malformed; the test passes if opening them does not throw.
            Ringtone.openRingtone("IMELODY", fileName);
        }
    }

}
