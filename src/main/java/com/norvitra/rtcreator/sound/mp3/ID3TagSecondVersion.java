package com.norvitra.rtcreator.sound.mp3;

import com.norvitra.rtcreator.RingtoneMetaInformation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ID3v2 tag at the start of the file. Holds its text frames and comment as meta information
 * (RingtoneMetaInformation keys). Written as ID3v2.3; ID3v2.3 and v2.4 frames are read.
 */
public class ID3TagSecondVersion {
	/** Text frame ids with the meta information key of each; the year is TDRC in v2.4. */
	private static final String[][] FRAMES = {
		{"TIT2", RingtoneMetaInformation.TITLE}, {"TPE1", RingtoneMetaInformation.ARTIST},
		{"TALB", RingtoneMetaInformation.ALBUM}, {"TYER", RingtoneMetaInformation.YEAR},
		{"TDRC", RingtoneMetaInformation.YEAR}, {"TCON", RingtoneMetaInformation.GENRE},
		{"TRCK", RingtoneMetaInformation.TRACK}, {"TCOM", RingtoneMetaInformation.COMPOSER},
		{"TCOP", RingtoneMetaInformation.COPYRIGHT}, {"TEXT", RingtoneMetaInformation.LYRICIST},
		{"TOPE", RingtoneMetaInformation.ORIGINAL_ARTIST}, {"TENC", RingtoneMetaInformation.ENCODED_BY}
	};

	private static final String COMMENT_FRAME = "COMM";

	/** Text encodings by their number in a frame. */
	private static final Charset[] ENCODINGS = {Charset.forName("ISO-8859-1"), Charset.forName("UTF-16"),
		Charset.forName("UTF-16BE"), Charset.forName("UTF-8")};

	private Hashtable metaInformation = new Hashtable();

	/**
	 * Reads the frames of the tag at the start of data, which ends at tagEnd.
	 */
	public ID3TagSecondVersion(byte[] data, int tagEnd) {
		int version = data[3];
		int pos = 10;
		// extended header: its size excludes the size field in v2.3 and includes it in v2.4
		if ((data[5] & 0x40) != 0) pos += version == 3 ? 4 + getInt(data, pos, 8) : getInt(data, pos, 7);
		while (version >= 3 && pos + 10 <= tagEnd && data[pos] != 0) {
			String id = new String(data, pos, 4, ENCODINGS[0]);
			int size = getInt(data, pos + 4, version == 4 ? 7 : 8);
			int start = pos + 10;
			pos = start + size;
			if (size < 1 || pos > tagEnd) break;
			if (id.equals(COMMENT_FRAME) && size > 4) {
				// encoding, language, description and its terminator, text
				int textStart = start + 4;
				int step = data[start] == 1 || data[start] == 2 ? 2 : 1;
				while (textStart + step <= pos && (data[textStart] != 0 || data[textStart + step - 1] != 0)) textStart += step;
				putText(RingtoneMetaInformation.COMMENT, data[start], data, textStart + step, pos);
			}
			for (int i = 0; i < FRAMES.length; i++) {
				if (FRAMES[i][0].equals(id)) putText(FRAMES[i][1], data[start], data, start + 1, pos);
			}
		}
	}

	public ID3TagSecondVersion(Hashtable metaInformation) {
		this.metaInformation.putAll(metaInformation);
	}

	public Hashtable getMetaInformation() {
		return metaInformation;
	}

	/**
	 * The ID3v2.3 tag with a frame for each known value; texts that ISO-8859-1 can't hold are
	 * written in UTF-16.
	 */
	public byte[] getBytes() {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		Enumeration keys = metaInformation.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = (String) metaInformation.get(key);
			int encoding = ENCODINGS[0].newEncoder().canEncode(value) ? 0 : 1;
			byte[] text = value.getBytes(ENCODINGS[encoding]);
			if (key.equals(RingtoneMetaInformation.COMMENT)) {
				// language "eng" and an empty description (in UTF-16 a byte order mark)
				byte[] header = encoding == 0 ? new byte[]{0, 'e', 'n', 'g', 0}
						: new byte[]{1, 'e', 'n', 'g', (byte) 0xff, (byte) 0xfe, 0, 0};
				writeFrame(frames, COMMENT_FRAME, header, text);
			}
			for (int i = 0; i < FRAMES.length; i++) {
				if (FRAMES[i][1].equals(key) && !FRAMES[i][0].equals("TDRC")) {
					writeFrame(frames, FRAMES[i][0], new byte[]{(byte) encoding}, text);
				}
			}
		}
		byte[] tag = new byte[10 + frames.size()];
		tag[0] = 'I';
		tag[1] = 'D';
		tag[2] = '3';
		tag[3] = 3;
		setInt(tag, 6, frames.size(), 7);
		System.arraycopy(frames.toByteArray(), 0, tag, 10, frames.size());
		return tag;
	}

	private void putText(String key, int encoding, byte[] data, int start, int end) {
		if (encoding < 0 || encoding >= ENCODINGS.length || start >= end) return;
		String text = new String(data, start, end - start, ENCODINGS[encoding]);
		int length = text.length();
		while (length > 0 && text.charAt(length - 1) == 0) length--;
		if (length > 0) metaInformation.put(key, text.substring(0, length));
	}

	private static void writeFrame(ByteArrayOutputStream frames, String id, byte[] header, byte[] text) {
		byte[] frameHeader = new byte[10];
		System.arraycopy(id.getBytes(ENCODINGS[0]), 0, frameHeader, 0, 4);
		setInt(frameHeader, 4, header.length + text.length, 8);
		frames.write(frameHeader, 0, 10);
		frames.write(header, 0, header.length);
		frames.write(text, 0, text.length);
	}

	/**
	 * A 4-byte big-endian number of 8 (plain) or 7 (sync-safe) bits a byte.
	 */
	static int getInt(byte[] data, int offset, int bitsPerByte) {
		int result = 0;
		for (int i = 0; i < 4; i++) result = (result << bitsPerByte) + (data[offset + i] & 0xff);
		return result;
	}

	private static void setInt(byte[] data, int offset, int value, int bitsPerByte) {
		for (int i = 3; i >= 0; i--) {
			data[offset + i] = (byte) (value & ((1 << bitsPerByte) - 1));
			value >>= bitsPerByte;
		}
	}
}
