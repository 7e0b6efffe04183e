/*
 * Checks AACParser.accepts against a set of files. Plain ADTS streams, ADTS with ID3 tags, and AAC
 * inside 3GP, M4A and MP4 files must be accepted. AMR in 3GP, MP3, MIDI, AIFF and MOD files must
 * be rejected. A last test checks the bitrate reported by parse. Test files are read by relative
 * path from the working directory, and any IOException is turned into fail with its message.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.codecs.AACParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class AACParserTest extends TestCase {

    public static void main(String[] args) {
        TestRunner.run(AACParserTest.class);
    }

    /**
     * JUnit 3 creates a new TestCase instance for each test method, so each test gets its own
     * parser.
     */
    AACParser parser = new AACParser();

    private byte[] getFileContent(String path) throws FileNotFoundException, IOException {
        return IOUtils.getFileContents(new File(path));
    }

    public void testAcceptAacAdts() {
        try {
            assertTrue(parser.accepts(getFileContent("aac/1.aac")));
            assertTrue(parser.accepts(getFileContent("aac/2.aac")));
            assertTrue(parser.accepts(getFileContent("aac/3.aac")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }
    
    /**
     * A stream that carries ID3 tags must still be accepted as AAC.
     */
    public void testAcceptAacAdtsWithID3Tags() {
        try {
            assertTrue(parser.accepts(getFileContent("aac/1_ID3Tags.aac")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    public void testAcceptsAacMp4() {
        try {
            assertTrue(parser.accepts(getFileContent("mp4/aac/1.3gp")));
            assertTrue(parser.accepts(getFileContent("mp4/aac/air.m4a")));
            assertTrue(parser.accepts(getFileContent("mp4/aac/air_main.m4a")));
            assertTrue(parser.accepts(getFileContent("mp4/aac/12619.mp4")));
            assertTrue(parser.accepts(getFileContent("mp4/aac/12625.mp4")));
            assertTrue(parser.accepts(getFileContent("mp4/aac/12631.mp4")));
            assertTrue(parser.accepts(getFileContent("mp4/aac/12643.mp4")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    /**
     * These share the 3GP container with accepted AAC files, so acceptance cannot rest on the
     * container alone; the AMR codec inside must cause rejection.
     */
    public void testAcceptsAmrMp4() {
        try {
            assertFalse(parser.accepts(getFileContent("mp4/amr/010.3gp")));
            assertFalse(parser.accepts(getFileContent("mp4/amr/011.3gp")));
            assertFalse(parser.accepts(getFileContent("mp4/amr/haba.3gp")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    /**
     * MP3 audio must not be mistaken for AAC.
     */
    public void testAcceptsMp3() {
        try {
            assertFalse(parser.accepts(getFileContent("mp3/air.mp3")));
            assertFalse(parser.accepts(getFileContent("mp3/chimes.mp3")));
            assertFalse(parser.accepts(getFileContent("mp3/ding.mp3")));
            assertFalse(parser.accepts(getFileContent("mp3/turnoff.mp3")));
            assertFalse(parser.accepts(getFileContent("mp3/v50.mp3")));
            assertFalse(parser.accepts(getFileContent("mp3/gorillaz-last_living_souls.mp3")));
            assertFalse(parser.accepts(getFileContent("mp3/gorillaz-kids_with_guns.mp3")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    /**
     * Other ringtone formats are rejected too.
     */
    public void testAcceptsNonAAC() {
        try {
            assertFalse(parser.accepts(getFileContent("midi/65.mid")));
            assertFalse(parser.accepts(getFileContent("aiff/birds.aiff")));
            assertFalse(parser.accepts(getFileContent("mod/1.mod")));
        } catch (IOException e) {
            fail(e.toString());
        }
    }
    
    /**
     * The ADTS file must report 92 within 0.1, and the M4A file 126 within 1.0.
     */
    public void testCalculatingBitrate() {
        try {
            assertEquals(92.0, parser.parse(getFileContent("aac/1.aac")).getBitrate(), 0.1);
            assertEquals(126.0, parser.parse(getFileContent("mp4/aac/air.m4a")).getBitrate(), 1.0);
        } catch (IOException e) {
            fail(e.toString());
        }
    }
}
