package com.norvitra.rtcreator.codecs.external;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.File;
import java.io.IOException;

/**
 * Represents a class that uses an external converter
 * that uses input and output files.
 * First, saves wave representation of ringtone into intermediate file, then
 * executes external converter and reads result from intermediate output file.
 */
public abstract class FileBasedPCMConverter extends FileBasedExternalConverter {
    /**
     * super.prepare() runs first. The WAVE form of the ringtone is then written to filenameIn for
     * the encoder to read.
     */
    protected void prepare() {
        super.prepare();
        try {
            IOUtils.saveByteArrayContentsToFile(new File(filenameIn),
                    ringtone.getRingtoneBytes("WAVE"));
        } catch (IOException ioe) {
            throw new RingtoneConvertException("Intermediate WAVE file couldn't be saved.", ioe);
        }
    }

    /**
     * The encoder must have finished writing filenameOut before it is read into bytes.
     */
    protected void run() {
        this.executeEncoder();
        try {
            bytes = IOUtils.getFileContents(new File(filenameOut));
        } catch (IOException ioe) {
            throw new RingtoneConvertException("Temporary output file couldn't be read", ioe);
        }
    }

    public abstract void executeEncoder();

    /**
     * Reads PCM-data from intermediate file and returns PCMRingtone object
     * based on that data.
     *
     * @return PCMRingtone based on intermediate file
     */
    protected PCMRingtone readIntermediateWaveRingtone() {
        try {
            // The intermediate file is parsed again as WAVE. The cast assumes WAVE parsing yields
            // a PCMRingtone.
            return (PCMRingtone) Ringtone.openRingtone("WAVE", filenameIn);
        } catch (IOException ioe) {
            throw new RingtoneParseException("Can't read intermediate wave file", ioe);
        }
    }
}
