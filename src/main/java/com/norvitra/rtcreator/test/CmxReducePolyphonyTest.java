/*
 * Opens one ringtone file and cuts its polyphony level to 3; with nothing asserted, the test
 * passes whenever neither call throws.
 */
package com.norvitra.rtcreator.test;

import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.IOException;

import junit.framework.TestCase;

public class CmxReducePolyphonyTest extends TestCase {

	public void testReducePolyphony() throws RingtoneParseException, IOException {
		
		Ringtone rt = Ringtone.openRingtone("swiss2.pmd");
		rt.truncatePolyphonyLevel(3);
	}
}
