/*
 * Encodes the intermediate WAVE file to MP3 by running the LAME program with arguments built from
 * the constructor's settings. executeEncoder assembles argument groups: the program with -h, the
 * channel mode, the bitrate, resampling, then the input and output names. It flattens them in that
 * order with getSingleArray. When the WAVE's own sampling rate is not in SUPPORTED_RATES, the
 * resample argument is replaced by the nearest supported rate at or below it.
 */
package com.norvitra.rtcreator.codecs.external;

import com.norvitra.common.ExternalProcess;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.IOException;

public class FileBasedLameConverter2 extends FileBasedPCMConverter {
    /**
     * Must stay in ascending order, because findBestSupportedSampleRate picks the entry whose
     * interval up to the next entry contains the rate.
     */
    private static final int[] SUPPORTED_RATES = {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};


    /**
     * CHANNELS_DEFAULT adds no -m flag, so LAME chooses the channel mode.
     */
    public static final int CHANNELS_DEFAULT = 0;
    public static final int CHANNELS_MONO = 1;
    public static final int CHANNELS_STEREO = 2;

    /**
     * Any bitRateType other than BITRATE_AVERAGE is treated as constant and passed with -b.
     */
    public static final int BITRATE_CONSTANT = 0;
    public static final int BITRATE_AVERAGE = 1;

    private String path;
    private String bitRate;
    private int channelCount;
    private int sampleRate;
    private int bitRateType;

    /**
     * bitRate is passed as text to -b or --abr unchanged; a sampleRate of -1 means no requested
     * resampling.
     */
    public FileBasedLameConverter2(String path, String bitRate, int bitRateType, int channelCount, int sampleRate) {
        this.path = path;
        this.bitRate = bitRate;
        this.bitRateType = bitRateType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }


    public void executeEncoder() {
        String[] channelArgs = new String[]{};
        String[] resampleArgs = new String[]{};
        String[] bitrateArgs;

        if (channelCount == CHANNELS_MONO) channelArgs = new String[]{"-m", "m"};
        else if (channelCount == CHANNELS_STEREO) channelArgs = new String[]{"-m", "s"};

        if (sampleRate != -1) resampleArgs = new String[]{"--resample", String.valueOf(sampleRate)};

        int samplingRate = this.readIntermediateWaveRingtone().getSamplingRate();
        // An unsupported WAVE rate overrides any requested sampleRate and is written in kHz: 44000
        // Hz becomes 32000, passed as "--resample 32".
        if (!isSampleRateSupported(samplingRate)) {
            int suggestedSampleRate = findBestSupportedSampleRate(samplingRate);
            resampleArgs = new String[]{"--resample", getRateString(suggestedSampleRate)};
        }

        if (bitRateType == BITRATE_AVERAGE) {
            bitrateArgs = new String[]{"--abr", bitRate};
        } else {
            bitrateArgs = new String[]{"-b", bitRate};
        }

        String[] fileNames = {filenameIn, filenameOut};

        // The program path comes first, followed by -h; the other groups are appended after it.
        String[] cmd = {path, "-h"};

        String[] command = getSingleArray(new Object[]{cmd, channelArgs, bitrateArgs, resampleArgs, fileNames});

        try {
            ExternalProcess.execute(command);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RingtoneParseException("Lame invocation error occured", e);
        }
    }

    /**
     * Each element must be a String[]. The first pass sums the lengths, and the second pass copies
     * the arrays in order into one result.
     */
    private String[] getSingleArray(Object[] objs) {
        int arrayLength = 0;
        int resultIndex = 0;
        String[] strs;
        for (int i = 0; i < objs.length; i++)
            arrayLength += ((String[]) objs[i]).length;
        strs = new String[arrayLength];
        for (int i = 0; i < objs.length; i++) {
            String[] tempStrs = (String[]) objs[i];
            for (int j = 0; j < tempStrs.length; j++) {
                strs[resultIndex++] = tempStrs[j];
            }
        }
        return strs;
    }

    private String underscore(String str, boolean needToDo) {
        if (needToDo)
            return str.replace(' ', '_');
        else
            return str;
    }

    private boolean isSampleRateSupported(int sampleRate) {
        for (int i = 0; i < SUPPORTED_RATES.length; i++) {
            if (sampleRate == SUPPORTED_RATES[i])
                return true;
        }
        return false;
    }

    /**
     * Returns the largest supported rate not above sampleRate. A rate below 8000 keeps the initial
     * 8000, and 50000 matches only the last entry, 48000.
     */
    private int findBestSupportedSampleRate(int sampleRate) {
        int bestRate = SUPPORTED_RATES[0];
        for (int i = 0; i < SUPPORTED_RATES.length; i++) {
            if ((sampleRate >= SUPPORTED_RATES[i]) &&
                    (((i + 1) >= SUPPORTED_RATES.length) || (sampleRate < SUPPORTED_RATES[i + 1]))) {
                bestRate = SUPPORTED_RATES[i];
            }
        }
        return bestRate;
    }

    /**
     * Expresses Hz as kHz text: 16000 gives "16" and 11025 gives "11.025".
     */
    private String getRateString(int sampleRate) {
        if ((sampleRate % 1000) == 0)
            return String.valueOf(sampleRate / 1000);
        else
            return String.valueOf(((double) sampleRate) / 1000);
    }

}
