package com.norvitra.rtcreator.sound.mp3;

import com.norvitra.rtcreator.RingtoneMetaInformation;

import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * ID3v1.1 tag: the 128 bytes at the end of the file. Holds its fields as meta information
 * (RingtoneMetaInformation keys). The genre is kept as its number.
 */
public class ID3TagFirstVersion {
	static final int LENGTH = 128;

	private static final Charset ENCODING = Charset.forName("ISO-8859-1");

	private Hashtable metaInformation = new Hashtable();

	/**
	 * Reads the tag at offset, which starts with "TAG".
	 */
	public ID3TagFirstVersion(byte[] data, int offset) {
		putField(RingtoneMetaInformation.TITLE, data, offset + 3, 30);
		putField(RingtoneMetaInformation.ARTIST, data, offset + 33, 30);
		putField(RingtoneMetaInformation.ALBUM, data, offset + 63, 30);
		putField(RingtoneMetaInformation.YEAR, data, offset + 93, 4);
		putField(RingtoneMetaInformation.COMMENT, data, offset + 97, 30);
		// ID3v1.1: a zero before the last comment byte makes that byte the track number
		if (data[offset + 125] == 0 && data[offset + 126] != 0) {
			metaInformation.put(RingtoneMetaInformation.TRACK, String.valueOf(data[offset + 126] & 0xff));
		}
		if ((data[offset + 127] & 0xff) != 0xff) {
			metaInformation.put(RingtoneMetaInformation.GENRE, String.valueOf(data[offset + 127] & 0xff));
		}
	}

	public ID3TagFirstVersion(Hashtable metaInformation) {
		this.metaInformation.putAll(metaInformation);
	}

	public Hashtable getMetaInformation() {
		return metaInformation;
	}

	/**
	 * The tag; longer texts are cut. A genre that is no number from 0 to 254 is written as none.
	 */
	public byte[] getBytes() {
		byte[] tag = new byte[LENGTH];
		tag[0] = 'T';
		tag[1] = 'A';
		tag[2] = 'G';
		setField(RingtoneMetaInformation.TITLE, tag, 3, 30);
		setField(RingtoneMetaInformation.ARTIST, tag, 33, 30);
		setField(RingtoneMetaInformation.ALBUM, tag, 63, 30);
		setField(RingtoneMetaInformation.YEAR, tag, 93, 4);
		setField(RingtoneMetaInformation.COMMENT, tag, 97, 28);
		tag[126] = (byte) getNumber(RingtoneMetaInformation.TRACK, 255, 0);
		tag[127] = (byte) getNumber(RingtoneMetaInformation.GENRE, 254, 255);
		return tag;
	}

	private void putField(String key, byte[] data, int offset, int length) {
		String value = new String(data, offset, length, ENCODING);
		int end = value.indexOf(0);
		value = (end < 0 ? value : value.substring(0, end)).trim();
		if (value.length() > 0) metaInformation.put(key, value);
	}

	private void setField(String key, byte[] tag, int offset, int length) {
		String value = (String) metaInformation.get(key);
		if (value == null) return;
		byte[] bytes = value.getBytes(ENCODING);
		System.arraycopy(bytes, 0, tag, offset, Math.min(bytes.length, length));
	}

	/**
	 * The value as a number from 0 to max, else the default.
	 */
	private int getNumber(String key, int max, int defaultValue) {
		String value = (String) metaInformation.get(key);
		if (value != null) {
			try {
				int number = Integer.parseInt(value.trim());
				if (number >= 0 && number <= max) return number;
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return defaultValue;
	}
}
