package com.norvitra.rtcreator.codecs.external;

/**
 * Saves a QCP file, decodes its QCELP with ffmpeg into a WAVE file and reads that as the
 * ringtone.
 */
public class FileBasedQCPParser extends FileBasedFAADParser {
    public FileBasedQCPParser(String decoderPath) {
        super(decoderPath);
    }

    protected String[] getCommandLine() {
        return new String[]{decoderPath, "-i", filenameIn, "-f", "wav", filenameOut};
    }
}
