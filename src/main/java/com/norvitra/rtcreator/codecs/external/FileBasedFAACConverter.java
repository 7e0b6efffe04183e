/*
 * Encodes a ringtone by running the external FAAC program on an intermediate WAVE file. prepare
 * writes that file, resampled when sampleRate is positive. executeEncoder reads the file back to
 * enforce a bitrate ceiling and then runs the command that getExecuteCommandArray builds. The
 * superclass's run then reads filenameOut. The setters must be called before the conversion runs;
 * metaInfo is needed only when MPEG-4 packing is on.
 */
package com.norvitra.rtcreator.codecs.external;

import com.norvitra.common.ExternalProcess;
import com.norvitra.common.IOUtils;
import com.norvitra.common.StringOptionList;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneMetaInformation;

import java.io.File;
import java.io.IOException;

/**
 * Saves PCM representation of ringtone into file (WAVE format),
 * executes FAAC program for that file and reads the encoded output.
 * Has ability to add meta-information to MP4 file.
 */
public class FileBasedFAACConverter extends FileBasedPCMConverter {
    /**
     * Path of the FAAC executable, placed first in the command.
     */
    private String converterPath;
    /**
     * Target bitrate in kbit/s: it is passed to -b and multiplied by 1000 for the limit check.
     */
    private int bitRate;
    private boolean packIntoMpeg4Flag;
    /**
     * Zero or less keeps the ringtone's own rate; a positive value adds FREQUENCY-<rate> to the
     * WAVE format string.
     */
    private int sampleRate;
    /**
     * Read only when packIntoMpeg4Flag is set, so it must be set before the conversion in that
     * case.
     */
    private RingtoneMetaInformation metaInfo;

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setConverterPath(String converterPath) {
        this.converterPath = converterPath;
    }

    public void setMetaInfo(RingtoneMetaInformation metaInfo) {
        this.metaInfo = metaInfo;
    }

    public void setPackIntoMpeg4Flag(boolean packIntoMpeg4Flag) {
        this.packIntoMpeg4Flag = packIntoMpeg4Flag;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * The superclass writes a plain WAVE to filenameIn; this method then saves to the same path
     * with the extended format, e.g. "WAVE FREQUENCY-16000".
     */
    protected void prepare() {
        super.prepare();
        String format = "WAVE";
        if (sampleRate > 0)
            format += " FREQUENCY-" + sampleRate;
        try {
            IOUtils.saveByteArrayContentsToFile(new File(filenameIn), ringtone.getRingtoneBytes(format));
        } catch (IOException ioe) {
            throw new RingtoneConvertException("Intermediate WAVE file couldn't be saved.", ioe);
        }
    }

    /**
     * Rejects bitrates above six bits per sample per channel before starting FAAC. An 8000 Hz mono
     * WAVE allows up to 48 kbit/s, so a bitRate of 64 throws. An IOException from the process is
     * rethrown as RingtoneConvertException.
     */
    public void executeEncoder() {
        PCMRingtone wave = this.readIntermediateWaveRingtone();
        // approximate approach to detect maximal bitrate
        int maximalBitRate = wave.getSamplingRate() * wave.getChannelCount() * 6;
        if (maximalBitRate < this.bitRate * 1000)
            throw new RingtoneConvertException("Bitrate limit is exceeded. Use lower bitrate for conversion.");

        try {
            ExternalProcess.execute(getExecuteCommandArray());
        } catch (IOException e) {
            e.printStackTrace();
            throw new RingtoneConvertException("FAAC invocation error occured", e);
        }
    }


    /**
     * The order is the program, -b, -o with the output file, the optional -w followed by the
     * metadata options, and the input file last.
     */
    private String[] getExecuteCommandArray() {
        StringOptionList options = new StringOptionList();
        options.add(converterPath);
        options.add("-b", bitRate);
        options.add("-o", filenameOut); // outputfile
        if (packIntoMpeg4Flag) {
            options.add("-w");                    // pack into MPEG4 container
            options.add(getMpeg4Options());
        }
        options.add(filenameIn); // input

        return options.toStringArray();
    }

    /**
     * Maps each metadata field to its FAAC tag flag through addIfNotEmpty.
     */
    private StringOptionList getMpeg4Options() {
        StringOptionList mpeg4Options = new StringOptionList();
        mpeg4Options.addIfNotEmpty("--artist", metaInfo.getStringInfo(RingtoneMetaInformation.ARTIST));
        mpeg4Options.addIfNotEmpty("--writer", metaInfo.getStringInfo(RingtoneMetaInformation.COMPOSER));
        mpeg4Options.addIfNotEmpty("--title", metaInfo.getStringInfo(RingtoneMetaInformation.TITLE));
        mpeg4Options.addIfNotEmpty("--genre", metaInfo.getStringInfo(RingtoneMetaInformation.GENRE));
        mpeg4Options.addIfNotEmpty("--album", metaInfo.getStringInfo(RingtoneMetaInformation.ALBUM));
        mpeg4Options.addIfNotEmpty("--track", metaInfo.getStringInfo(RingtoneMetaInformation.TRACK));
        mpeg4Options.addIfNotEmpty("--year", metaInfo.getStringInfo(RingtoneMetaInformation.YEAR));
        mpeg4Options.addIfNotEmpty("--comment", metaInfo.getStringInfo(RingtoneMetaInformation.COMMENT));
        return mpeg4Options;
    }
}
