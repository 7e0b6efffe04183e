/*
 * Holds the settings of one conversion run in plain fields with getters and setters: a used flag
 * and an option string for each ringtone type, where and how results are written, the size, time,
 * channel, track and loop limits, and the volume. The two per-type arrays are sized from
 * RingtoneType.TYPES when the object is built and read by the same index. clone gives the copy its
 * own arrays, so a copy can be edited and dropped without changing the original; no setter checks
 * its value.
 */
package com.norvitra.rtcreator.gui;

import java.util.Arrays;

/**
 * What the Converter window does on Convert: the output formats and their options, the target,
 * the ringtone limits and the interface language. OptionsDialog edits a clone of it.
 */
public class ConversionOptions implements Cloneable {
    /**
     * Made per instance, but clone copies only the reference, so a clone and its original answer
     * getString from the same Localizer.
     */
    private Localizer localizer = new Localizer();

    // Flag i and options i belong to RingtoneType.TYPES[i]
    private boolean[] outputFormats = new boolean[RingtoneType.TYPES.length];
    /**
     * Filled with empty strings by the constructor, so a type whose options were never set gives
     * "" rather than null.
     */
    private String[] formatOptions = new String[RingtoneType.TYPES.length];
    private boolean vibratones;

    // Target: 0 ZIP archive, 1 folder, other values a ConversionStrategyPlugin id
    private int target = 1;
    /**
     * Read from the user.home system property when the object is built.
     */
    private String outputPath = System.getProperty("user.home"); //$NON-NLS-1$
    private boolean targetSameFolder;
    private boolean sortByFormats;
    private String archiveName = "ringtones.zip"; //$NON-NLS-1$
    private boolean nonUntitled;

    // Limits (applied by the conversion; values in bytes and milliseconds)
    private boolean sizeLimited;
    /**
     * The flag and the number are separate fields, so clearing sizeLimited leaves the number as it
     * was; 30000 is the starting value.
     */
    private int sizeLimit = 30000;
    private boolean timeLimited;
    /**
     * The defaults, left 0 and right 30000, span the first 30 seconds.
     */
    private int timeLimitLeft = 0;
    private int timeLimitRight = 30000;
    private int fadeOutTime = 0;
    private int fadeInTime = 0;
    private boolean channelLimited;
    /**
     * Starting values: 16 channels, 16 tracks and 128 percussion instruments.
     */
    private int channelLimit = 16;
    private boolean percussionsMono;
    private boolean trackLimited;
    private int trackLimit = 16;
    private int percussionInstrumentsLimit = 128;
    private boolean trimmed;
    private boolean loopCountFlag;
    private int loopCount = 0;
    private boolean volumeChanged;
    private String volumeString = ""; //$NON-NLS-1$

    public ConversionOptions() {
        // A new String array holds nulls; filling it gives every type an empty option string.
        Arrays.fill(formatOptions, ""); //$NON-NLS-1$
    }

    /**
     * Copies the format flags and options; the localizer is shared.
     */
    public Object clone() {
        // super.clone copies every field by value, which would share the arrays, so both are
        // cloned again; without that, setOutputFormatUsed or setFormatOptions on an edited copy
        // would change this object too.
        try {
            ConversionOptions copy = (ConversionOptions) super.clone();
            copy.outputFormats = outputFormats.clone();
            copy.formatOptions = formatOptions.clone();
            return copy;
        }
        catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new InternalError();
        }
    }

    public Localizer getLocalizer() {
        return localizer;
    }

    /**
     * @return the text under key in the current language
     */
    public String getString(String key) {
        return localizer.getString(key);
    }

    public RingtoneType[] getTypes() {
        // The static array itself, shared by every instance.
        return RingtoneType.TYPES;
    }

    public RingtoneType getType(int index) {
        return RingtoneType.TYPES[index];
    }

    public boolean[] getOutputFormats() {
        // The live array, not a copy, so writes through it change this object.
        return outputFormats;
    }

    public void setOutputFormats(boolean[] outputFormats) {
        // Keeps the caller's array without copying; the index-based accessors then rely on its
        // length matching RingtoneType.TYPES.
        this.outputFormats = outputFormats;
    }

    public boolean isOutputFormatUsed(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return outputFormats[index];
    }

    public void setOutputFormatUsed(int index, boolean used) {
        outputFormats[index] = used;
    }

    /**
     * @return the options of type index, each word with its leading space, e.g. " ULAW MONO"
     */
    public String getFormatOptions(int index) {
        return formatOptions[index];
    }

    public void setFormatOptions(int index, String options) {
        // Replaces the whole option string of that type; callers build it with each word's leading
        // space.
        formatOptions[index] = options;
    }

    public boolean isVibratones() {
        return vibratones;
    }

    public void setVibratones(boolean vibratones) {
        this.vibratones = vibratones;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        // No check that the path exists.
        this.outputPath = outputPath;
    }

    public boolean isTargetSameFolder() {
        return targetSameFolder;
    }

    public void setTargetSameFolder(boolean targetSameFolder) {
        this.targetSameFolder = targetSameFolder;
    }

    public boolean isSortByFormats() {
        return sortByFormats;
    }

    public void setSortByFormats(boolean sortByFormats) {
        this.sortByFormats = sortByFormats;
    }

    public String getArchiveName() {
        return archiveName;
    }

    public void setArchiveName(String archiveName) {
        // Stored as given; no .zip ending is added.
        this.archiveName = archiveName;
    }

    public boolean isNonUntitled() {
        return nonUntitled;
    }

    public void setNonUntitled(boolean nonUntitled) {
        this.nonUntitled = nonUntitled;
    }

    public boolean isSizeLimited() {
        return sizeLimited;
    }

    public void setSizeLimited(boolean sizeLimited) {
        this.sizeLimited = sizeLimited;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public void setSizeLimit(int sizeLimit) {
        // Stored with no range check.
        this.sizeLimit = sizeLimit;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public void setTimeLimited(boolean timeLimited) {
        this.timeLimited = timeLimited;
    }

    public int getTimeLimitLeft() {
        return timeLimitLeft;
    }

    public void setTimeLimitLeft(int timeLimitLeft) {
        this.timeLimitLeft = timeLimitLeft;
    }

    public int getTimeLimitRight() {
        return timeLimitRight;
    }

    public void setTimeLimitRight(int timeLimitRight) {
        // No check that it stays above timeLimitLeft; both are stored as given.
        this.timeLimitRight = timeLimitRight;
    }

    public int getFadeOutTime() {
        return fadeOutTime;
    }

    public void setFadeOutTime(int fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
    }

    public int getFadeInTime() {
        return fadeInTime;
    }

    public void setFadeInTime(int fadeInTime) {
        this.fadeInTime = fadeInTime;
    }

    public boolean isChannelLimited() {
        return channelLimited;
    }

    public void setChannelLimited(boolean channelLimited) {
        this.channelLimited = channelLimited;
    }

    public int getChannelLimit() {
        return channelLimit;
    }

    public void setChannelLimit(int channelLimit) {
        this.channelLimit = channelLimit;
    }

    public boolean isPercussionsMono() {
        return percussionsMono;
    }

    public void setPercussionsMono(boolean percussionsMono) {
        this.percussionsMono = percussionsMono;
    }

    public boolean isTrackLimited() {
        return trackLimited;
    }

    public void setTrackLimited(boolean trackLimited) {
        this.trackLimited = trackLimited;
    }

    public int getTrackLimit() {
        return trackLimit;
    }

    public void setTrackLimit(int trackLimit) {
        this.trackLimit = trackLimit;
    }

    public int getPercussionInstrumentsLimit() {
        return percussionInstrumentsLimit;
    }

    public void setPercussionInstrumentsLimit(int percussionInstrumentsLimit) {
        this.percussionInstrumentsLimit = percussionInstrumentsLimit;
    }

    public boolean isTrimmed() {
        return trimmed;
    }

    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    public boolean isLoopCountFlag() {
        return loopCountFlag;
    }

    public void setLoopCountFlag(boolean loopCountFlag) {
        this.loopCountFlag = loopCountFlag;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        // Any int is stored, zero and negative included.
        this.loopCount = loopCount;
    }

    public boolean isVolumeChanged() {
        return volumeChanged;
    }

    public void setVolumeChanged(boolean volumeChanged) {
        this.volumeChanged = volumeChanged;
    }

    public String getVolumeString() {
        return volumeString;
    }

    public void setVolumeString(String volumeString) {
        // Stored as given; no parsing happens here.
        this.volumeString = volumeString;
    }
}
