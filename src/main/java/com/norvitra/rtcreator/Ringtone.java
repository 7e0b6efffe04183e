package com.norvitra.rtcreator;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.codecs.AACConverter;
import com.norvitra.rtcreator.codecs.AACParser;
import com.norvitra.rtcreator.codecs.CMXConverter1;
import com.norvitra.rtcreator.codecs.CMXParser1;
import com.norvitra.rtcreator.codecs.EmsConverter;
import com.norvitra.rtcreator.codecs.IMelodyConverter;
import com.norvitra.rtcreator.codecs.IMelodyParser;
import com.norvitra.rtcreator.codecs.MFIConverter;
import com.norvitra.rtcreator.codecs.MFIParser;
import com.norvitra.rtcreator.codecs.MODParser;
import com.norvitra.rtcreator.codecs.MP3Converter;
import com.norvitra.rtcreator.codecs.RTTTLConverter;
import com.norvitra.rtcreator.codecs.SMAFConverter;
import com.norvitra.rtcreator.codecs.SMAFParser;
import com.norvitra.rtcreator.codecs.WaveParser;
import com.norvitra.rtcreator.sound.wave.WaveWriter;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base of all ringtones, and the registry of the formats they are read from and written to. A
 * format string is a format name followed by options, each with a leading space:
 * "WAVE FREQUENCY-8000 MONO".
 */
public abstract class Ringtone {
	/** Format names of the parsers, in registration order. */
	private static Vector parserFormats = new Vector();
	private static Hashtable parsers = new Hashtable();
	private static Hashtable converters = new Hashtable();

	static {
		registerParser("WAVE", new WaveParser());
		registerConverter("WAVE", new WaveWriter());
		registerConverter("RTTTL", new RTTTLConverter());
		registerParser("MOD", new MODParser());
		registerParser("IMELODY", new IMelodyParser());
		registerConverter("IMELODY", new IMelodyConverter());
		registerConverter("EMS", new EmsConverter());
		registerConverter("MP3", new MP3Converter());
		registerConverter("AAC", new AACConverter());
		registerParser("AAC", new AACParser());
		registerConverter("CMX", new CMXConverter1());
		registerParser("CMX", new CMXParser1());
		registerConverter("MFI", new MFIConverter());
		registerParser("MFI", new MFIParser());
		registerConverter("SMAF", new SMAFConverter());
		registerParser("SMAF", new SMAFParser());
	}

	private RingtoneMetaInformation metaInfo = new RingtoneMetaInformation();
	private VibraPart vibraPart = new VibraPart();
	private LedPart ledPart = new LedPart();
	private BacklightPart backlightPart = new BacklightPart();

	private static void registerParser(String format, RingtoneParser parser) {
		parserFormats.add(format);
		parsers.put(format, parser);
	}

	private static void registerConverter(String format, AbstractRingtoneConverter converter) {
		converters.put(format, converter);
	}

	public static Ringtone openRingtone(String format, String fileName) throws IOException {
		RingtoneParser parser = (RingtoneParser)parsers.get(format);
		if (parser == null)
			throw new RingtoneParseException("Unsupported format: " + format);
		return parser.parse(IOUtils.getFileContents(new File(fileName)));
	}

	public static Ringtone openRingtone(String fileName) throws IOException {
		return openRingtone(IOUtils.getFileContents(new File(fileName)));
	}

	/**
	 * The first registered parser that accepts the bytes reads them.
	 */
	public static Ringtone openRingtone(byte[] bytes) {
		for (Iterator formatIterator = parserFormats.iterator(); formatIterator.hasNext(); ) {
			RingtoneParser parser = (RingtoneParser)parsers.get(formatIterator.next());
			if (parser.accepts(bytes))
				return parser.parse(bytes);
		}
		throw new RingtoneParseException("Unknown ringtone format");
	}

	/**
	 * The first word picks the converter; the rest, with its leading space, is the Options string.
	 */
	public byte[] getRingtoneBytes(String formatAndOptions) {
		int space = formatAndOptions.indexOf(' ');
		String format = space < 0 ? formatAndOptions : formatAndOptions.substring(0, space);
		AbstractRingtoneConverter converter = (AbstractRingtoneConverter)converters.get(format);
		if (converter == null)
			throw new RingtoneConvertException("Unsupported format: " + format);
		return converter.convert(this, new Options(space < 0 ? "" : formatAndOptions.substring(space)));
	}

	public void saveRingtone(String formatAndOptions, String fileName) throws IOException {
		IOUtils.saveByteArrayContentsToFile(new File(fileName), getRingtoneBytes(formatAndOptions));
	}

	/**
	 * Returns the live object, so callers can change the meta information in place.
	 */
	public RingtoneMetaInformation getMetaInfo() {
		return this.metaInfo;
	}

	/**
	 * The song name is the title of the meta information; "" when there is none.
	 */
	public String getSongName() {
		String title = metaInfo.getStringInfo(RingtoneMetaInformation.TITLE);
		return title == null ? "" : title;
	}

	public void setSongName(String songName) {
		metaInfo.getMetaInfo().put(RingtoneMetaInformation.TITLE, songName);
	}

	/**
	 * The live vibration part; empty when the ringtone has none. So are the LED and backlight parts.
	 */
	public VibraPart getVibraPart() {
		return this.vibraPart;
	}

	public LedPart getLedPart() {
		return this.ledPart;
	}

	public BacklightPart getBacklightPart() {
		return this.backlightPart;
	}

	/**
	 * Gives result copies of this ringtone's meta information and special parts.
	 */
	protected void copyInfoTo(Ringtone result) {
		result.metaInfo.putAll(metaInfo.getMetaInfo());
		result.vibraPart = (VibraPart)vibraPart.clone();
		result.ledPart = (LedPart)ledPart.clone();
		result.backlightPart = (BacklightPart)backlightPart.clone();
	}

	/**
	 * The vibration, LED and backlight parts, in that order.
	 */
	public SpecialPart[] getSpecialParts() {
		return new SpecialPart[] {vibraPart, ledPart, backlightPart};
	}

	/**
	 * Keeps the special part spans lying within start..end ms, rebased to start.
	 */
	protected void limitSpecialParts(int start, int end) {
		SpecialPart[] parts = getSpecialParts();
		for (int partIndex = 0; partIndex < parts.length; partIndex++)
			parts[partIndex].limitTime(start, end);
	}

	/**
	 * Repeats the special part spans loopCount times, one pass every duration ms.
	 */
	protected void loopSpecialParts(int loopCount, int duration) {
		SpecialPart[] parts = getSpecialParts();
		for (int partIndex = 0; partIndex < parts.length; partIndex++) {
			SpecialPart pass = (SpecialPart)parts[partIndex].clone();
			for (int loopNumber = 1; loopNumber <= loopCount; loopNumber++) {
				SpecialPart copy = (SpecialPart)pass.clone();
				copy.shiftTime(loopNumber * duration);
				parts[partIndex].getNotes().addAll(copy.getNotes());
			}
		}
	}

	/**
	 * The length in milliseconds.
	 */
	public abstract int getDuration();

	/**
	 * Returns a copy holding only what plays from startMs to endMs, moved to the start.
	 */
	public abstract Ringtone limitTime(int startMs, int endMs);

	/**
	 * Returns a copy that fades out over its last fadeMs milliseconds.
	 */
	public Ringtone fade(int fadeMs) {
		return fade(fadeMs, false);
	}

	/**
	 * Returns a copy that fades in over its first fadeMs milliseconds.
	 */
	public Ringtone fadeIn(int fadeMs) {
		return fade(fadeMs, true);
	}

	protected abstract Ringtone fade(int fadeMs, boolean in);

	/**
	 * The volume factor at time ms of a fade over the first (in) or the last fadeMs ms of a
	 * ringtone lasting duration ms: from 0 at the faded edge to 1 fadeMs away from it.
	 */
	static double getFadeGain(double time, int duration, int fadeMs, boolean in) {
		return Math.min(1, (in ? time : duration - time) / fadeMs);
	}

	/**
	 * Makes the ringtone play loopCount + 1 times in a row.
	 */
	public abstract void setLoopCount(int loopCount);

	/**
	 * Changes the volume (0..127) by a text: "+10" or "-10" adds to it, "+10%" or "-10%" scales it,
	 * "+2dB" or "-2dB" scales it by decibels of amplitude.
	 */
	public void setSongVolume(String volume) {
		String text = volume.trim().toUpperCase();
		if (text.endsWith("%"))
			changeVolume(1 + Double.parseDouble(text.substring(0, text.length() - 1)) / 100, 0);
		else if (text.endsWith("DB"))
			changeVolume(Math.pow(10, Double.parseDouble(text.substring(0, text.length() - 2)) / 20), 0);
		else
			changeVolume(1, Integer.parseInt(text));
	}

	/**
	 * Scales every volume of the ringtone by factor and adds shift to it.
	 */
	protected abstract void changeVolume(double factor, int shift);

	static int getChangedVolume(int volume, double factor, int shift) {
		return Math.max(0, Math.min(127, (int)(volume * factor) + shift));
	}

	/**
	 * The spans {start, end} in ms during which notes sound; none for a sampled ringtone.
	 */
	protected Vector getNoteTimes() {
		return new Vector();
	}

	/**
	 * Returns a copy without the silence before the first and after the last note.
	 */
	public Ringtone trim() {
		int start = Integer.MAX_VALUE;
		int end = 0;
		for (Iterator timeIterator = getNoteTimes().iterator(); timeIterator.hasNext(); ) {
			int[] span = (int[])timeIterator.next();
			start = Math.min(start, span[0]);
			end = Math.max(end, span[1]);
		}
		return limitTime(Math.min(start, end), end);
	}

	/**
	 * Returns a ringtone playing on at most the given number of channels; percussionsMono lets
	 * at most one percussion note sound at once. A ringtone of one voice is returned as it is.
	 */
	public Ringtone truncateChannels(int channels, boolean percussionsMono) {
		return this;
	}

	/**
	 * Returns a ringtone of at most the given number of tracks besides its percussion, which uses
	 * at most percussionInstruments instruments. A ringtone without tracks is returned as it is.
	 */
	public Ringtone truncateTracks(int tracks, int percussionInstruments) {
		return this;
	}

	/**
	 * Returns the ringtone, or a copy shortened at its end, whose bytes in the format (with its
	 * options) take at most the given count; the length is found by binary search.
	 * @throws RingtoneConvertException when no length of the ringtone fits
	 */
	public Ringtone limit(String format, int bytes) {
		if (getRingtoneBytes(format).length <= bytes)
			return this;
		Ringtone result = null;
		int fitting = 0;
		int tooLong = getDuration();
		while (tooLong - fitting > 1) {
			int duration = (fitting + tooLong) / 2;
			Ringtone candidate = limitTime(0, duration);
			if (candidate.getRingtoneBytes(format).length <= bytes) {
				result = candidate;
				fitting = duration;
			} else
				tooLong = duration;
		}
		if (result == null)
			throw new RingtoneConvertException("No length of the ringtone fits in " + bytes + " bytes");
		return result;
	}

	/**
	 * Makes the vibration part follow the notes: on while notes sound, off in the rests.
	 */
	public void makeVibraPart() {
		vibraPart = new VibraPart();
		Vector times = getNoteTimes();
		Collections.sort(times, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((int[])o1)[0] - ((int[])o2)[0];
			}
		});
		SpecialTimeNote span = null;
		for (Iterator timeIterator = times.iterator(); timeIterator.hasNext(); ) {
			int[] time = (int[])timeIterator.next();
			if (span != null && time[0] <= span.getTime() + span.getDuration())
				span.setDuration(Math.max(span.getDuration(), time[1] - span.getTime()));
			else {
				span = new SpecialTimeNote(time[0], time[1] - time[0], 100);
				vibraPart.append(span);
			}
		}
	}
}
