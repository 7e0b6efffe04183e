/*
 * For every plain file in the aiff, au and wave folders, except those filtered out by
 * SVNFilesFilter, opens the ringtone and checks limit. Limiting for a format and byte cap must
 * yield output no larger than the cap. It covers MP3 under several caps, WAVE, AIFF, and MP3 with
 * extra options. The class is run by its own main through the JUnit text runner and is also added
 * to the LongTests suite.
 */
package com.norvitra.rtcreator.test.junit;

import com.norvitra.rtcreator.Ringtone;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class InterpolationSearchTest extends TestCase
{
    public static void main(String[] args)
    {
        TestRunner.run(InterpolationSearchTest.class);
    }
    
    public void testInterpolationSearchLimitingBytes() throws IOException
    {
        String[] folders = new String[] { "aiff", "au", "wave" };
        
        for (int i = 0; i < folders.length; i++)
        {
            // Each folder must exist relative to the working directory: File.list returns null
            // otherwise, and the loop below then throws.
            String[] filenames = new File(folders[i]).list(new SVNFilesFilter());
            
            for (int j = 0; j < filenames.length; j++)
            {
                String ringtoneName = folders[i] + "/" + filenames[j];
                
                // The listing can contain subfolders, and those are skipped.
                if (new File(ringtoneName).isDirectory())
                    continue;
                
                Ringtone ringtone = Ringtone.openRingtone(ringtoneName);
                
                System.out.println("Processing ringtone ... " + ringtoneName);
                
                // limit returns a ringtone whose output in the given format is at most the byte
                // cap. The cap is checked against output in the same format and options.
                assertTrue(ringtone.limit("MP3", 13427).getRingtoneBytes("MP3").length <= 13427);
                // A large cap must also be honoured, whether or not any reduction is needed.
                assertTrue(ringtone.limit("MP3", 1000000).getRingtoneBytes("MP3").length <= 1000000);
                assertTrue(ringtone.limit("MP3", 11111).getRingtoneBytes("MP3").length <= 11111);
                assertTrue(ringtone.limit("MP3", 33333).getRingtoneBytes("MP3").length <= 33333);
                
                // The same check is applied to uncompressed WAVE output and to a very small AIFF
                // cap.
                assertTrue(ringtone.limit("WAVE", 13333).getRingtoneBytes("WAVE").length <= 13333);
                assertTrue(ringtone.limit("AIFF", 1111).getRingtoneBytes("AIFF").length <= 1111);
                
                assertTrue(ringtone.limit("MP3 FREQUENCY-22050 160", 102400).getRingtoneBytes("MP3 FREQUENCY-22050 160").length <= 102400);
                assertTrue(ringtone.limit("MP3 FREQUENCY-22050 128", 44777).getRingtoneBytes("MP3 FREQUENCY-22050 128").length <= 44777);
                assertTrue(ringtone.limit("MP3 FREQUENCY-16000 80", 14723).getRingtoneBytes("MP3 FREQUENCY-16000 80").length <= 14723);
            }
        }
    }
    
}
