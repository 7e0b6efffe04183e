/*
 * Exercises CMX conversion in both directions. The tests convert a ringtone to CMX with option
 * strings and read it back, reorder score parts so the drum channel sits where prepareScore puts
 * it, and compare converted output byte-for-byte against stored reference PMD and MIDI files. The
 * batch tests walk a directory and handle each file inside its own try block. A file that throws
 * an ordinary exception is only reported, and the loop moves on to the next file. JUnit assertion
 * failures are Errors rather than Exceptions, so they escape those catch blocks and fail the test.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.codecs.CMXConverter1;
import com.norvitra.rtcreator.codecs.CMXParser1;
import com.norvitra.rtcreator.sound.cmx.CMXFile;
import com.norvitra.rtcreator.sound.compact.CompactMediaFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class CMXTest  extends TestCase {
   public static void main (String[] pArguments) {
      TestRunner.run (cmxTestClass == null ? (cmxTestClass = classForName ("com.norvitra.rtcreator.test.junit.CMXTest")) : cmxTestClass);
   }

   public void testLoopingOption() throws IOException {
      final Ringtone aOtt = Ringtone.openRingtone("nokia/note.ott");
      // The option string selects CMX output, names the CMX30 variant and asks for a loop count of
      // five.
      byte[] aCmx = aOtt.getRingtoneBytes("CMX CMX30 LOOP-COUNT=5");
      // The CMX bytes are reopened without naming a format, so the factory must detect CMX from
      // the content itself.
      final PolyRingtone aRestoredOtt = (PolyRingtone)Ringtone.openRingtone(aCmx);
      // The round trip must give back a single part holding the source melody's six notes.
      assertEquals(aRestoredOtt.getScore().getPartsCount(), 1);
      assertEquals(aRestoredOtt.getScore().getPart(0).getNotes().size(), 6);
   }
    
   /**
    * prepareScore changes the score in place, so each case reopens its MIDI file to start from the
    * untouched layout.
    */
   public void testPrepareScore() throws IOException {
      //parameter 0
      final PolyRingtone aPart0Converted = (PolyRingtone)Ringtone.openRingtone("midi/bossa1.mid");       
      CompactMediaFile aCMX = new CMXFile();
      assertEquals(aPart0Converted.getScore().getPart(0).getChannel(), 9);
      // With parameter 0, the drum part (MIDI channel 9) moves from index 0 to index 9, and the
      // score grows to 10 parts.
      aCMX.prepareScore(aPart0Converted.getScore(), 0);
      assertEquals(aPart0Converted.getScore().getPart(9).getChannel(), 9);
      assertEquals(aPart0Converted.getScore().getPartsCount(), 10);
      
      //parameter 1
      final PolyRingtone aPart1Converted = (PolyRingtone)Ringtone.openRingtone("midi/bossa1.mid"); 
      assertEquals(aPart1Converted.getScore().getPart(0).getChannel(), 9);
      // With parameter 1, the same drum part ends at index 5, and the score has 7 parts.
      aCMX.prepareScore(aPart1Converted.getScore(), 1);
      assertEquals(aPart1Converted.getScore().getPart(5).getChannel(), 9);
      assertEquals(aPart1Converted.getScore().getPartsCount(), 7);
      
      //parameter 0
      final PolyRingtone aPartDrumsConverted = (PolyRingtone)Ringtone.openRingtone("midi/canyon.mid");       
      // In this file the drum part starts at index 6 instead of 0, yet prepareScore gives the same
      // final positions and part counts as with the first file.
      assertEquals(aPartDrumsConverted.getScore().getPart(6).getChannel(), 9);
      aCMX.prepareScore(aPartDrumsConverted.getScore(), 0);
      assertEquals(aPartDrumsConverted.getScore().getPart(9).getChannel(), 9);
      assertEquals(aPartDrumsConverted.getScore().getPartsCount(), 10);
      
      //parameter 1
      final PolyRingtone aPartDrums1Converted = (PolyRingtone)Ringtone.openRingtone("midi/canyon.mid");       
      assertEquals(aPartDrums1Converted.getScore().getPart(6).getChannel(), 9);
      aCMX.prepareScore(aPartDrums1Converted.getScore(), 1);
      assertEquals(aPartDrums1Converted.getScore().getPart(5).getChannel(), 9);
      assertEquals(aPartDrums1Converted.getScore().getPartsCount(), 7);
   }
   
   public void testParser() throws IOException {
      String[] pdmFiles = new File("midi/cmxDeveloping").list(new SVNFilesFilter());
      for (int i = 0; i < pdmFiles.length; i++) {
         try {
            File aSrc = new File("midi/cmxDeveloping/" + pdmFiles[i]);
            // The listing includes the standardPMD and standardMIDI subfolders, which hold
            // reference output and must not be converted themselves.
            if(aSrc.isDirectory()) {
               continue;
            }
            final PolyRingtone aOrigin = (PolyRingtone)Ringtone.openRingtone("midi/cmxDeveloping/" + pdmFiles[i]);
            CMXConverter1 aCMXConverter = new CMXConverter1();
            final byte[] aByte = aCMXConverter.convert(aOrigin, new Options(" IMA-ADPCM CMX43 DOWNLOADED-FROM-NET COPYRIGHTED"));
            // The reference name is built by cutting at the first ".mid" and adding ".pmd", so
            // "song.mid" maps to "song.pmd". A name without ".mid" makes subSequence throw, and
            // the catch below reports that file.
            final String aCmxFileName = pdmFiles[i].subSequence(0, pdmFiles[i].indexOf(".mid")) + ".pmd";
            final byte[] aStandardFile = IOUtils.getFileContents(new File("midi/cmxDeveloping/standardPMD/" + aCmxFileName));
            // The length is checked before the byte loop so that a shorter reference file fails
            // the assertion instead of causing an out-of-bounds index.
            assertEquals(aByte.length, aStandardFile.length);
            for(int k = 0; k < aByte.length; k++) {
               assertEquals(aByte[k], aStandardFile[k]);
            }

            // The converted bytes are parsed back and rendered as MIDI, and the result must match
            // the stored reference MIDI file of the same name.
            final PolyRingtone aRestoredOrigin = (PolyRingtone)new CMXParser1().parse(aByte);
            final byte[] aStandardMidi = IOUtils.getFileContents(new File("midi/cmxDeveloping/standardMIDI/" + pdmFiles[i]));
            final byte[] aRestored = aRestoredOrigin.getRingtoneBytes("MIDI");
            assertEquals(aRestored.length, aStandardMidi.length);
            for(int k = 0; k < aRestored.length; k++) {
               assertEquals(aRestored[k], aStandardMidi[k]);
            }
         }
         catch(Exception e) {
            e.printStackTrace();
            System.err.println("File failed :: " + pdmFiles[i]);
         }
      }
   }
   
   public void testCmxToMidi() throws IOException {
      // The test scans the current working directory, so the files it finds depend on where the
      // test run starts.
      String[] pdmFiles = new File(".").list(new FilenameFilter() {
         public boolean accept(File dir, String name) {
            return name.endsWith(".pmd");
         }
      });
      for (int i = 0; i < pdmFiles.length; i++) {
         try {
            // Each PMD file is parsed and saved as MIDI next to it under the same base name, so
            // "x.pmd" becomes "x.mid". The test has no assertions, so a failing file is only
            // printed.
            new CMXParser1().parse(IOUtils.getFileContents(pdmFiles[i])).saveRingtone("MIDI", pdmFiles[i].substring(0, pdmFiles[i].indexOf(".pmd")) + ".mid");
         }
         catch(Exception e) {
            System.err.println(pdmFiles[i] + ": ");
            e.printStackTrace();
         }
      }
   }
   
   static Class cmxTestClass;
   
   static Class classForName (String pClassName) {
      try {
         return Class.forName (pClassName);
      }
      catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause (ex);
      }
   }
}
