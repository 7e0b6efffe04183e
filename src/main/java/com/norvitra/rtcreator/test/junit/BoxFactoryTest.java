/*
 * Checks that parseMpeg returns an empty box list when it is given the bytes of a module file
 * rather than MPEG-4 data.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.sound.mp4.BoxFactory;

import java.io.IOException;

import junit.framework.TestCase;

public class BoxFactoryTest extends TestCase {
   public void testNonMpeg4() throws IOException {
      assertTrue(BoxFactory.parseMpeg(IOUtils.getFileContents("mod/1.mod")).size() == 0);
   }
}
