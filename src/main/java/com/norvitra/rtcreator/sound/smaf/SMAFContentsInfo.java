package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Contents info chunk: "CNTI", a 4-byte size, contents class, contents type, code type, copy
 * status and copy count, then tags of a 2-letter name, ':', the value and ',', such as the title
 * "ST:".
 */
public class SMAFContentsInfo implements SMAFChunk {

	byte contentsType;
	
	byte[] option = new byte[0];

	public void setContentsType(byte contentsType) {
		this.contentsType = contentsType;
	}

	/**
	 * The title tag, or null when there is none; a backslash escapes the character after it.
	 */
	public String getTitle() {
		String tags = new String(option, StandardCharsets.ISO_8859_1);
		StringBuffer tag = new StringBuffer();
		for (int i = 0; i <= tags.length(); i++) {
			char c = i < tags.length() ? tags.charAt(i) : ',';
			if (c == '\\' && i + 1 < tags.length())
				tag.append(tags.charAt(++i));
			else if (c != ',')
				tag.append(c);
			else if (tag.toString().startsWith("ST:"))
				return tag.substring(3);
			else
				tag.setLength(0);
		}
		return null;
	}

	/**
	 * Makes the title the only tag, its "," and "\" escaped with a backslash; an empty title
	 * leaves no tag.
	 */
	public void setTitle(String title) {
		option = title.length() == 0 ? new byte[0] : ("ST:" + title.replaceAll("[,\\\\]", "\\\\$0") + ",").getBytes(StandardCharsets.ISO_8859_1);
	}

	public byte[] getChunkId() {
		return "CNTI".getBytes();
	}

	/**
	 * Only the tags are read.
	 */
	public int parse(byte[] source, int start) throws RingtoneParseException {
		
		byte[] body = SMAFConstants.getChunkBody(source, start);
		
		if (body.length < 5)
			throw new RingtoneParseException("Invalid Contents Info Chunk");
		
		option = NumericUtils.partOfArray(body, 5);
		
		return body.length + 8;
	}

	public byte[] convert() throws RingtoneConvertException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			dos.write(getChunkId());
			dos.writeInt(5 + option.length);
			dos.writeByte(0);
			dos.writeByte(contentsType);
			// ISO 8859-1, no copy status or count
			dos.write(new byte[] { 1, 0, 0 });
			dos.write(option);
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing Contents Info Chunk");
		}
		
		return baos.toByteArray();
	}
	
	public String toString() {
		return "[Contents info]";
	}
	
}
