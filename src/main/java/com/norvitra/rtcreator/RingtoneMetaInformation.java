/*
 * Holds a ringtone's text metadata as a table from the key strings below to values. Every value
 * stored through put is turned into a string, with NUL characters replaced by spaces. Callers fill
 * the table with putAll or setMetaInfo, read one entry with getStringInfo, and toString lists the
 * entries.
 */
package com.norvitra.rtcreator;

import java.util.Enumeration;
import java.util.Hashtable;

public class RingtoneMetaInformation {
	public static String TITLE = "title";
	public static String COMPOSER = "composer";
	public static String COPYRIGHT = "copyright";
	public static String ARTIST = "artist";
	public static String LYRICIST = "lyricist";
	public static String ALBUM = "album";
	public static String YEAR = "year";
	public static String COMMENT = "comment";
	public static String GENRE = "genre";
	public static String TRACK = "track";
	public static String ORIGINAL_ARTIST = "original.artist";
	public static String ENCODED_BY = "encoded.by";
	
	public static String DATE = "date";

	public static String PROTECTION = "protection";
	public static String SOFTWARE = "software";
	public static String COMMISSIONED = "commissioned";
	public static String MEDIUM = "medium";
	
	public static String PRODUCT = "product";
	public static String SUBJECT = "subject";
	public static String SOURCE = "source";
	public static String TECHNICIAN = "technician";
	
	/**
	 * The override stores String.valueOf(value) with each "\0" replaced by a space. A null value
	 * therefore becomes the string "null" instead of throwing. This keeps the String cast in
	 * getStringInfo valid for entries added through put.
	 */
	private Hashtable metaInfo=new Hashtable()
	{
		public synchronized Object put(Object key,Object value)
		{
			return super.put(key, String.valueOf(value).replaceAll("\0"," "));
		}
	};

	/**
	 * Returns the live table, not a copy, so a caller's changes affect this object; their puts
	 * still go through the override.
	 */
	public Hashtable getMetaInfo() {
		return metaInfo;
	}

	public void putAll (Hashtable ht) {
		metaInfo.putAll (ht);
	}

	public void clearAll() {
		metaInfo.clear();
	}
	/**
	 * Clears first and then copies, so keys missing from the argument are dropped.
	 */
	public void setMetaInfo(Hashtable metaInfo) {
		this.metaInfo.clear();
		this.metaInfo.putAll(metaInfo);
	}
	/**
	 * Returns null for a key that was never set.
	 */
	public String getStringInfo(String key)
	{
		return (String)metaInfo.get(key);
	}
	public String toString ()
	{
		StringBuffer sb=new StringBuffer();
		Enumeration keys=metaInfo.keys();
		while(keys.hasMoreElements())
		{
			String curKey = (String)keys.nextElement();
			// Each entry gives one line "key value", in the table's enumeration order rather than
			// insertion order.
			sb.append(curKey + " " + metaInfo.get(curKey).toString()+"\n");
		}
		return sb.toString();
	}
}
