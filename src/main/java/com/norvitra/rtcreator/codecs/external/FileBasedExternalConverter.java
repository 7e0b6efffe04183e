package com.norvitra.rtcreator.codecs.external;

import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConvertException;

import java.io.File;
import java.io.IOException;

/**
 * Runs an external program that reads one temporary file and writes another. prepare() names
 * the files and subclasses fill the input; run() starts the program and reads its output. Both
 * files are removed afterwards.
 */
public abstract class FileBasedExternalConverter {
    protected String filenameIn;
    protected String filenameOut;
    /** The ringtone to encode, or the one decoded. */
    protected Ringtone ringtone;
    /** The encoded data: an encoder's result, a decoder's input. */
    protected byte[] bytes;

    public byte[] convert(Ringtone ringtone) {
        this.ringtone = ringtone;
        process();
        return bytes;
    }

    /**
     * prepare(), then run(), then removes the temporary files.
     */
    protected void process() {
        try {
            prepare();
            run();
        } finally {
            if (filenameIn != null) new File(filenameIn).delete();
            if (filenameOut != null) new File(filenameOut).delete();
        }
    }

    /**
     * Makes the input file and the name of the output file. The output file itself is left to the
     * program, as some (ffmpeg) would not overwrite it.
     */
    protected void prepare() {
        try {
            filenameIn = File.createTempFile("rtc", ".in").getPath();
            File out = File.createTempFile("rtc", ".out");
            out.delete();
            filenameOut = out.getPath();
        } catch (IOException ioe) {
            throw new RingtoneConvertException("Temporary files couldn't be created", ioe);
        }
    }

    protected abstract void run();
}
