package com.norvitra.rtcreator.codecs.external;

import com.norvitra.common.ExternalProcess;
import com.norvitra.common.StringOptionList;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.IOException;

/**
 * Encodes the intermediate WAVE file to AAC with ffmpeg. Output goes into a 3GP container unless
 * that is turned off.
 */
public class FileBasedFfmpegConverter extends FileBasedPCMConverter {
    /**
     * Bitrate of converted file
     */
    private int bitRate;

    /**
     * Sampling rate of converted file, in Hz
     */
    private int sampleRate;

    /**
     * Path to encoder executable
     */
    private String converterPath;

    /**
     * true, if the converted file should be packed into a 3GP container,
     * false otherwise.
     */
    private boolean packInto3gpFlag;

    /**
     * Creates new FfmpegConverter
     */
    public FileBasedFfmpegConverter() {
        packInto3gpFlag = true;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setConverterPath(String converterPath) {
        this.converterPath = converterPath;
    }

    public void setPackInto3gpFlag(boolean packInto3gpFlag) {
        this.packInto3gpFlag = packInto3gpFlag;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void executeEncoder() {
        // The result is discarded. An unreadable intermediate file throws RingtoneParseException
        // here, before ffmpeg is started.
        this.readIntermediateWaveRingtone();

        try {
            ExternalProcess.execute(getExecuteCommandArray());
        } catch (IOException e) {
            e.printStackTrace();
            throw new RingtoneParseException("Ffmpeg invocation error occured", e);
        }
    }

    public String[] getExecuteCommandArray() {
        StringOptionList options = new StringOptionList();
        options.add(converterPath);
        options.add("-i", filenameIn);
        options.add("-vn");
        options.add("-acodec", "aac");
        // Values of zero or less leave out the option, so ffmpeg's default applies.
        if (sampleRate > 0) options.add("-ar", sampleRate);
        if (bitRate > 0) options.add("-ab", bitRate + "k"); // a bare number would be bit/s
        if (packInto3gpFlag) options.add("-f", "3gp");
        options.add(filenameOut); // output
        return options.toStringArray();
    }
}
