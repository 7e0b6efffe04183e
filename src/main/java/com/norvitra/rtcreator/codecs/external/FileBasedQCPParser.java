package com.norvitra.rtcreator.codecs.external;

import com.norvitra.common.ExternalProcess;
import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.File;
import java.io.IOException;

/**
 * Saves a QCP file, decodes its QCELP with ffmpeg into a WAVE file and reads that as the
 * ringtone.
 */
public class FileBasedQCPParser extends FileBasedExternalConverter {
    private String decoderPath;

    public FileBasedQCPParser(String decoderPath) {
        this.decoderPath = decoderPath;
    }

    public Ringtone parse(byte[] bytes) {
        this.bytes = bytes;
        process();
        return ringtone;
    }

    protected void prepare() {
        super.prepare();
        try {
            IOUtils.saveByteArrayContentsToFile(new File(filenameIn), bytes);
        } catch (IOException ioe) {
            throw new RingtoneParseException("Temporary input file couldn't be saved.", ioe);
        }
    }

    protected void run() {
        try {
            ExternalProcess.execute(new String[]{decoderPath, "-i", filenameIn, "-f", "wav", filenameOut});
        } catch (IOException e) {
            throw new RingtoneParseException("Ffmpeg invocation error occured", e);
        }
        try {
            ringtone = Ringtone.openRingtone("WAVE", filenameOut);
        } catch (IOException ioe) {
            throw new RingtoneParseException("Temporary output file couldn't be read", ioe);
        }
    }
}
