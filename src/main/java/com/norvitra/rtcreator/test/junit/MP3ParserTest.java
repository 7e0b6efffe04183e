/*
 * Tests MP3Parser.accepts and the bitrate reported for opened MP3 files. MP3 fixtures must be
 * accepted. AAC files, with or without ID3 tags, along with MIDI and AIFF files, must be rejected.
 * Each MP3 fixture opened through Ringtone must report an exact expected bitrate. An IOException
 * while reading a fixture is turned into a failure carrying the exception text.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.codecs.MP3Parser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.TestCase;

public class MP3ParserTest extends TestCase {
    /**
     * JUnit 3 builds a new test instance for each test method, so every test gets its own parser.
     */
    MP3Parser parser = new MP3Parser();

    private byte[] getFileContent(String fileName) throws FileNotFoundException, IOException {
        File in = new File(fileName);
        byte[] fileContent = IOUtils.getFileContents(in);
        return fileContent;
    }



    public void testAcceptsMP3() {
        try {
            assertTrue(parser.accepts(getFileContent("mp3/air.mp3")));
            assertTrue(parser.accepts(getFileContent("mp3/chimes.mp3")));
            assertTrue(parser.accepts(getFileContent("mp3/ding.mp3")));
            assertTrue(parser.accepts(getFileContent("mp3/turnoff.mp3")));
            assertTrue(parser.accepts(getFileContent("mp3/v50.mp3")));
            assertTrue(parser.accepts(getFileContent("mp3/gorillaz-last_living_souls.mp3")));
            assertTrue(parser.accepts(getFileContent("mp3/gorillaz-kids_with_guns.mp3")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    public void testAcceptAAC() {
        try {
            assertFalse(parser.accepts(getFileContent("aac/1.aac")));
            assertFalse(parser.accepts(getFileContent("aac/2.aac")));
            assertFalse(parser.accepts(getFileContent("aac/3.aac")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }
    
    public void testAcceptAACWithID3Tags() {
        try {
            // Leading ID3 tags must not make AAC data look like MP3.
            assertFalse(parser.accepts(getFileContent("aac/1_ID3Tags.aac")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    public void testAcceptsNonMP3() {
        try {
            assertFalse(parser.accepts(getFileContent("midi/65.mid")));
            assertFalse(parser.accepts(getFileContent("aiff/birds.aiff")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }
    
    public void testBitrates() throws IOException{
        String[] files = new String[]{"air.mp3","air_128k44100.mp3","alone.mp3","chimes.mp3","ding.mp3","gorillaz-kids_with_guns.mp3","gorillaz-last_living_souls.mp3","turnoff.mp3","V50.mp3","8kbpsVBR.mp3","112kbpsVBR.mp3"};
        // Entries match the files by index. The two fractional values belong to the files whose
        // names mark variable bitrate. The comparison below uses ==, so the computed double must
        // match exactly.
        double[] bitrates = new double[]{128,128,24,64,64,128,128,32,32,8.90282131661442,107.03448275862068};
        
        Object obj = null;
        
        for(int i = 0; i < files.length; i++){
            obj = Ringtone.openRingtone("mp3/" + files[i]);
            // The value is cast back to Ringtone, because openRingtone's result is stored in an
            // Object variable.
            assertTrue(((Ringtone)obj).getBitrate() == bitrates[i]);
        }
        
    }

}
