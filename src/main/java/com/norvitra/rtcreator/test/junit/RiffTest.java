/*
 * Parses a RIFF MIDI file with a handler-driven parser. It then checks that the root chunk the
 * handler collected is a RIFF chunk.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.sound.riff.Parser;
import com.norvitra.rtcreator.sound.riff.RIFFChunk;
import com.norvitra.rtcreator.sound.riff.SimpleHandler;

import java.io.FileInputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class RiffTest extends TestCase {
	public static void main(String[] args) {
		junit.textui.TestRunner.run(RiffTest.class);
	}

	public void testRmid() throws IOException {
		FileInputStream fis = new FileInputStream("midi/grig.rmi");
		SimpleHandler handler = new SimpleHandler();
		try {
			new Parser(handler).parse(fis);
		} finally {
			// Closing in finally releases the file even when parsing throws.
			fis.close();
		}
		assertTrue(((SimpleHandler) handler).getRootChunk() instanceof RIFFChunk);
	}

}
