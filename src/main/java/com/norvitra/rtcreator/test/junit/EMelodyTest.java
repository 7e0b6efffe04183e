/*
 * Runs a smoke test that opens an eMelody file through the Ringtone factory, which picks the
 * format without one being named, and casts the result to MonoRingtone. The test passes as long as
 * opening does not throw and the factory returns a mono ringtone; if it returns another type, the
 * cast fails.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Ringtone;

import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class EMelodyTest extends TestCase {
   public void testParser() throws IOException {
      final MonoRingtone aTaf = (MonoRingtone)Ringtone.openRingtone("eMelody/test.emy");
   }
   
   public static void main (String[] aArguments) {
      TestRunner.run (eMelodyTestClass == null ? (eMelodyTestClass = classForName ("com.norvitra.rtcreator.test.junit.EMelodyTest")) : eMelodyTestClass);
   }
   
   /**
    * Filled by main on the first call and reused afterwards.
    */
   static Class eMelodyTestClass;
   
   static Class classForName (String pClassName) {
      try {
         return Class.forName (pClassName);
      }
      catch (ClassNotFoundException ex) {
         // The lookup failure becomes an unchecked error that keeps the ClassNotFoundException as
         // its cause.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause (ex);
      }
   }
}
