package com.norvitra.rtcreator.gui;

import com.norvitra.rtcreator.RingtoneConstants;

/**
 * An output format the program offers: its name in the options dialog, the format word given to
 * Ringtone.getRingtoneBytes, the file extension and the option words FormatOptionsDialog shows
 * (" X" is a check box, " X=" a field).
 */
public class RingtoneType {
    /**
     * The program's output formats; index i is flag i of ConversionOptions.
     */
    public static final RingtoneType[] TYPES = {
        new RingtoneType("WAVE", "WAVE", "wav", false, true, join(new String[] {" MONO", " STEREO", " ULAW", " ALAW"}, RingtoneConstants.FREQUENCY_OPTIONS)), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("RTTTL", "RTTTL", "rtttl", true, false, new String[] {" SCALE-ALWAYS", " FLOATING-SCALE", " FIND-CYCLES"}), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("iMelody 1.2", "IMELODY", "imy", true, false, RingtoneConstants.IMELODY_OPTIONS), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("iMelody 1.0", "IMELODY 10", "imy", true, false, RingtoneConstants.IMELODY_OPTIONS), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("EMS", "EMS", "ems", true, false, new String[] {" NO-HEADERS", " NO-BEAT", " NUMBER-OF-MESSAGES="}), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("MP3", "MP3", "mp3", false, true, join(join(RingtoneConstants.MP3_OPTIONS, new String[] {" ABR", " MONO", " STEREO", " ID3V1-TAG", " ID3V2-TAG"}), RingtoneConstants.FREQUENCY_OPTIONS)), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("AAC", "AAC", "aac", false, true, join(join(RingtoneConstants.AAC_OPTIONS, new String[] {" MPEG4_CONTAINER", " 3GP_CONTAINER", " ID3V1-TAG", " ID3V2-TAG"}), RingtoneConstants.FREQUENCY_OPTIONS)), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("CMX", "CMX", "pmd", true, true, join(join(new String[] {" CMX1X", " CMX2X", " CMX30", " CMX43", " IMA-ADPCM", " QCELP-13K", " LOOP-COUNT="}, RingtoneConstants.CMX_ADPCM_FREQUENCY_OPTIONS), new String[] {" COPYRIGHTED", " NO-COPYRIGHT", " MOBILE-ORIGINATED", " FROM-DESKTOP", " DOWNLOADED-FROM-NET"})), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("MFi", "MFI", "mld", true, true, new String[] {" MFI20", " MFI3X", " LOOP-COUNT=", " COPYRIGHTED", " NO-COPYRIGHT", " MOBILE-ORIGINATED", " FROM-DESKTOP", " DOWNLOADED-FROM-NET"}), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("SMAF MA-1", "SMAF MA1", "mmf", true, false, new String[] {" PHRASE"}), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("SMAF MA-2", "SMAF MA2", "ma2.mmf", true, true, new String[] {" PHRASE", " FREQUENCY-4000", " FREQUENCY-8000"}), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new RingtoneType("SMAF MA-3", "SMAF MA3", "ma3.mmf", true, true, new String[] {" PHRASE", " FREQUENCY-4000", " FREQUENCY-8000", " FREQUENCY-11025", " FREQUENCY-16000", " FREQUENCY-22050"}), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    };

    /**
     * @return the words of first followed by those of second
     */
    static String[] join(String[] first, String[] second) {
        String[] words = new String[first.length + second.length];
        System.arraycopy(first, 0, words, 0, first.length);
        System.arraycopy(second, 0, words, first.length, second.length);
        return words;
    }

    private String displayName;
    private String format;
    private String extension;
    private boolean noteBased;
    private boolean waveBased;
    private String[] optionWords;

    public RingtoneType(String displayName, String format, String extension, boolean noteBased, boolean waveBased, String[] optionWords) {
        this.displayName = displayName;
        this.format = format;
        this.extension = extension;
        this.noteBased = noteBased;
        this.waveBased = waveBased;
        this.optionWords = optionWords;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFormat() {
        return format;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isNoteBased() {
        return noteBased;
    }

    public boolean isWaveBased() {
        return waveBased;
    }

    public String[] getOptionWords() {
        return optionWords;
    }

    public int getOptionCount() {
        return optionWords.length;
    }

    /**
     * Every listed type can be written, so every type is enabled.
     */
    public boolean isEnabled() {
        return true;
    }
}
