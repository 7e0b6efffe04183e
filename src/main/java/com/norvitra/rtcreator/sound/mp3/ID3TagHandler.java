package com.norvitra.rtcreator.sound.mp3;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.RingtoneMetaInformation;

import java.util.Hashtable;

/**
 * Finds, reads and attaches ID3 tags: ID3v2 before the audio data, ID3v1 after it.
 */
public class ID3TagHandler {

	public boolean hasID3TagFirstVersion(byte[] data) {
		int offset = data.length - ID3TagFirstVersion.LENGTH;
		return offset >= 0 && data[offset] == 'T' && data[offset + 1] == 'A' && data[offset + 2] == 'G';
	}

	/**
	 * @return where the data after the ID3v2 tag starts, -1 if there is no such tag
	 */
	public int hasID3TagSecondVersion(byte[] data) {
		if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3'
				|| data[3] == (byte) 0xff || data[4] == (byte) 0xff
				|| ((data[6] | data[7] | data[8] | data[9]) & 0x80) != 0) {
			return -1;
		}
		// v2.4 may add a 10 byte footer
		int footer = (data[5] & 0x10) != 0 ? 10 : 0;
		return 10 + ID3TagSecondVersion.getInt(data, 6, 7) + footer;
	}

	/**
	 * @return the tag, null if there is none
	 */
	public ID3TagFirstVersion parseID3TagFirstVersion(byte[] data) {
		if (!hasID3TagFirstVersion(data)) return null;
		return new ID3TagFirstVersion(data, data.length - ID3TagFirstVersion.LENGTH);
	}

	/**
	 * @return the tag, null if there is none
	 */
	public ID3TagSecondVersion parseID3TagSecondVersion(byte[] data) {
		int dataStart = hasID3TagSecondVersion(data);
		if (dataStart == -1) return null;
		return new ID3TagSecondVersion(data, Math.min(dataStart, data.length));
	}

	/**
	 * Meta information of both tags; ID3v2 values win. Either tag may be null.
	 */
	public static Hashtable createMetaInformation(ID3TagFirstVersion firstVersion, ID3TagSecondVersion secondVersion) {
		Hashtable result = new Hashtable();
		if (firstVersion != null) result.putAll(firstVersion.getMetaInformation());
		if (secondVersion != null) result.putAll(secondVersion.getMetaInformation());
		return result;
	}

	/**
	 * Puts an ID3v2 tag before the data and an ID3v1 tag after it, each unless disabled, even when
	 * there is no meta information.
	 */
	public static byte[] attachID3Tags(byte[] data, RingtoneMetaInformation metaInfo,
			boolean disableID3V1tag, boolean disableID3V2tag) {
		Hashtable metaInformation = metaInfo.getMetaInfo();
		if (!disableID3V2tag) {
			data = NumericUtils.glueArrays(new ID3TagSecondVersion(metaInformation).getBytes(), data);
		}
		if (!disableID3V1tag) {
			data = NumericUtils.glueArrays(data, new ID3TagFirstVersion(metaInformation).getBytes());
		}
		return data;
	}
}
