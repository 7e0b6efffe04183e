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
import com.norvitra.rtcreator.codecs.WaveParser;
import com.norvitra.rtcreator.sound.wave.WaveWriter;

import java.io.File;
import java.io.IOException;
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
}
