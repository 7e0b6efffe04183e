/*
 * Builds one JUnit suite that gathers the project's format, parser and converter test classes so
 * they run together from the text runner. suite() loads each test class by its fully qualified
 * name through classForName. It caches each loaded class in its own static field and wraps it in a
 * TestSuite, which collects that class's test methods. main hands the finished suite to
 * TestRunner. The tests run in the order they are added, and a name that cannot be loaded stops
 * the whole suite from being built.
 */
package com.norvitra.rtcreator.test.junit;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AllTests {
   public static void main (String[] aArguments) {
      // suite() is called directly rather than by reflection, so running this class and having an
      // IDE or build tool ask for suite() give the same set of tests.
      TestRunner.run (suite());
   }
   
   /**
    * Each entry uses the same pattern: if the cached field is still null, it is assigned the
    * loaded class within the expression, and the result is passed to TestSuite. The first call
    * therefore does all the lookups, and any later call in the same JVM reuses the fields. There
    * are 29 entries, and each one has a matching field below.
    */
   public static Test suite() {
      TestSuite aSuite = new TestSuite ("RTCreator Tests");
      // This first group covers ringtone models, utilities, cloning and the text-based and mono
      // melody formats.
      aSuite.addTest(new TestSuite(monoRingtoneTestClass == null ? (monoRingtoneTestClass = classForName("com.norvitra.rtcreator.test.junit.MonoRingtoneTest")) : monoRingtoneTestClass));
      aSuite.addTest(new TestSuite(polyRingtoneTestClass == null ? (polyRingtoneTestClass = classForName("com.norvitra.rtcreator.test.junit.PolyRingtoneTest")) : polyRingtoneTestClass));
      aSuite.addTest(new TestSuite(pcmRingtoneTestClass == null ? (pcmRingtoneTestClass = classForName("com.norvitra.rtcreator.test.junit.PCMRingtoneTest")) : pcmRingtoneTestClass));
      aSuite.addTest(new TestSuite(ringtoneUtilsTestClass == null ? (ringtoneUtilsTestClass = classForName("com.norvitra.rtcreator.test.junit.RingtoneUtilsTest")) : ringtoneUtilsTestClass));
      aSuite.addTest(new TestSuite(ringtoneCloneTestClass == null ? (ringtoneCloneTestClass = classForName("com.norvitra.rtcreator.test.junit.RingtoneCloneTest")) : ringtoneCloneTestClass));
      aSuite.addTest(new TestSuite(rtttlTestClass == null ? (rtttlTestClass = classForName("com.norvitra.rtcreator.test.junit.RTTTLTest")) : rtttlTestClass));
      aSuite.addTest(new TestSuite(nokiaTestClass == null ? (nokiaTestClass = classForName("com.norvitra.rtcreator.test.junit.NokiaTest")) : nokiaTestClass));
      aSuite.addTest(new TestSuite(iMelodyTestClass == null ? (iMelodyTestClass = classForName("com.norvitra.rtcreator.test.junit.IMelodyTest")) : iMelodyTestClass));
      aSuite.addTest(new TestSuite(spmidiFileTestClass == null ? (spmidiFileTestClass = classForName("com.norvitra.rtcreator.test.junit.SPMIDIFileTest")) : spmidiFileTestClass));
      aSuite.addTest(new TestSuite(smafFileTestClass == null ? (smafFileTestClass = classForName("com.norvitra.rtcreator.test.junit.SMAFFileTest")) : smafFileTestClass));
      aSuite.addTest(new TestSuite(sagemPolyTestClass == null ? (sagemPolyTestClass = classForName("com.norvitra.rtcreator.test.junit.SagemPolyTest")) : sagemPolyTestClass));
      
      // The second group covers sampled audio containers such as WAVE, AU and RIFF, along with
      // several vendor melody formats.
      aSuite.addTest(new TestSuite(waveTestClass == null ? (waveTestClass = classForName("com.norvitra.rtcreator.test.junit.WaveTest")) : waveTestClass));
      aSuite.addTest(new TestSuite(auTestClass == null ? (auTestClass = classForName("com.norvitra.rtcreator.test.junit.AUTest")) : auTestClass));
      aSuite.addTest(new TestSuite(riffTestClass == null ? (riffTestClass = classForName("com.norvitra.rtcreator.test.junit.RiffTest")) : riffTestClass));
      aSuite.addTest(new TestSuite(miscellaneousTestClass == null ? (miscellaneousTestClass = classForName("com.norvitra.rtcreator.test.junit.MiscellaneousTest")) : miscellaneousTestClass));
      aSuite.addTest(new TestSuite(motorolaTestClass == null ? (motorolaTestClass = classForName("com.norvitra.rtcreator.test.junit.MotorolaTest")) : motorolaTestClass));
      aSuite.addTest(new TestSuite(eMelodyTestClass == null ? (eMelodyTestClass = classForName("com.norvitra.rtcreator.test.junit.EMelodyTest")) : eMelodyTestClass));
      
      // The third group covers compressed audio parsing and conversion, MP4 boxes, AMR, option
      // handling and PCM/WAVE conversion.
      aSuite.addTest(new TestSuite(cmxTestClass == null ? (cmxTestClass = classForName("com.norvitra.rtcreator.test.junit.CMXTest")) : cmxTestClass));
      aSuite.addTest(new TestSuite(mp3ParserTestClass == null ? (mp3ParserTestClass = classForName("com.norvitra.rtcreator.test.junit.MP3ParserTest")) : mp3ParserTestClass));
      aSuite.addTest(new TestSuite(mp3ConverterTestClass == null ? (mp3ConverterTestClass = classForName("com.norvitra.rtcreator.test.junit.MP3ConverterTest")) : mp3ConverterTestClass));
      aSuite.addTest(new TestSuite(aacParserTestClass == null ? (aacParserTestClass = classForName("com.norvitra.rtcreator.test.junit.AACParserTest")) : aacParserTestClass));
      aSuite.addTest(new TestSuite(aacConverterTestClass == null ? (aacConverterTestClass = classForName("com.norvitra.rtcreator.test.junit.AACConverterTest")) : aacConverterTestClass));
      aSuite.addTest(new TestSuite(mfiTestClass == null ? (mfiTestClass = classForName("com.norvitra.rtcreator.test.junit.MFITest")) : mfiTestClass));
      aSuite.addTest(new TestSuite(boxFactoryTestClass == null ? (boxFactoryTestClass = classForName("com.norvitra.rtcreator.test.junit.BoxFactoryTest")) : boxFactoryTestClass));
      aSuite.addTest(new TestSuite(amrFamilyTestClass == null ? (amrFamilyTestClass = classForName("com.norvitra.rtcreator.test.junit.AMRFamilyTest")) : amrFamilyTestClass));
      aSuite.addTest(new TestSuite(optionsTestClass == null ? (optionsTestClass = classForName("com.norvitra.rtcreator.test.junit.OptionsTest")) : optionsTestClass));
      aSuite.addTest(new TestSuite(pcmConverterTestClass == null ? (pcmConverterTestClass = classForName("com.norvitra.rtcreator.test.junit.PCMConverterTest")) : pcmConverterTestClass));
      aSuite.addTest(new TestSuite(waveParserTestClass == null ? (waveParserTestClass = classForName("com.norvitra.rtcreator.test.junit.WaveParserTest")) : waveParserTestClass));
      // Unlike every other entry, RingtoneTest is looked up in com.norvitra.rtcreator, not in
      // the test.junit package.
      aSuite.addTest(new TestSuite(ringtoneTestClass == null ? (ringtoneTestClass = classForName("com.norvitra.rtcreator.RingtoneTest")) : ringtoneTestClass));
      // The returned suite is freshly built, but the classes inside it come from the shared static
      // cache.
      return aSuite;
   }
   /**
    * One static field per suite entry, each holding the Class object loaded the first time suite()
    * runs. A field left null means that entry has not been looked up yet.
    */
   static Class monoRingtoneTestClass;
   static Class polyRingtoneTestClass;
   static Class pcmRingtoneTestClass;
   static Class ringtoneUtilsTestClass;
   static Class ringtoneCloneTestClass;
   static Class rtttlTestClass;
   static Class nokiaTestClass;
   static Class iMelodyTestClass;
   static Class spmidiFileTestClass;
   static Class smafFileTestClass;
   static Class sagemPolyTestClass;
   
   static Class waveTestClass;
   static Class auTestClass;
   static Class riffTestClass;
   static Class miscellaneousTestClass;
   static Class motorolaTestClass;
   static Class eMelodyTestClass;
   
   static Class cmxTestClass;
   static Class mp3ParserTestClass;
   static Class mp3ConverterTestClass;
   static Class aacParserTestClass;
   static Class aacConverterTestClass;
   static Class mfiTestClass;
   static Class boxFactoryTestClass;
   static Class amrFamilyTestClass;
   static Class optionsTestClass;
   static Class pcmConverterTestClass;
   static Class waveParserTestClass;
   static Class ringtoneTestClass;
   
   /**
    * Converts the checked ClassNotFoundException into a NoClassDefFoundError with the original as
    * its cause. A misspelled or absent test class name then surfaces as an error thrown from
    * suite(), not as a checked exception that callers must declare.
    */
   static Class classForName (String pClassName) {
      try {
         return Class.forName (pClassName);
      }
      catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause (ex);
      }
   }
}
