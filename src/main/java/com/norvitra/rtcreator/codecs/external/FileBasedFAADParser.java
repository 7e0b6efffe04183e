package com.norvitra.rtcreator.codecs.external;

import com.norvitra.common.ExternalProcess;
import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.File;
import java.io.IOException;

/**
 * Saves AAC data (ADTS or MP4) into a file, decodes it with the FAAD program into a WAVE file
 * and reads that as the ringtone.
 */
public class FileBasedFAADParser extends FileBasedExternalConverter {
    protected String decoderPath;

    public FileBasedFAADParser(String decoderPath) {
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

    /**
     * faad writes 16-bit WAVE by default.
     */
    protected String[] getCommandLine() {
        return new String[]{decoderPath, "-o", filenameOut, filenameIn};
    }

    protected void run() {
        try {
            ExternalProcess.execute(getCommandLine());
        } catch (IOException e) {
            throw new RingtoneParseException("Decoder invocation error occured", e);
        }
        try {
            ringtone = Ringtone.openRingtone("WAVE", filenameOut);
        } catch (IOException ioe) {
            throw new RingtoneParseException("Temporary output file couldn't be read", ioe);
        }
    }
}
