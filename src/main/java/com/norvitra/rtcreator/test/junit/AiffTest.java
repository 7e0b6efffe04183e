/*
 * Runs a smoke test that opens an AIFF sample through the Ringtone factory with an explicit "AIFF"
 * format name. The test has no assertions, so it passes whenever opening the file does not throw.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.Ringtone;

import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class AiffTest extends TestCase {
   public static void main (String[] aArguments) {
      TestRunner.run (aiffTestClass == null ? (aiffTestClass = classForName ("com.norvitra.rtcreator.test.junit.AiffTest")) : aiffTestClass);
   }
   
   public void testParse() throws IOException {
      Ringtone aMidi = Ringtone.openRingtone("AIFF", "aiff/horror_music.aif");
   }
   
   /**
    * Filled by main on first use and reused afterwards, so the reflective lookup runs only once.
    */
   static Class aiffTestClass;
   static Class classForName (String pClassName) {
      try {
         return Class.forName (pClassName);
      }
      catch (ClassNotFoundException ex) {
         // Rethrows the checked lookup failure as an unchecked error, keeping the original
         // exception as its cause.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause (ex);
      }
   }
}
