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
	 * The title tag, or null when there is none.
	 */
	public String getTitle() {
		String tags = "," + new String(option, StandardCharsets.ISO_8859_1);
		int start = tags.indexOf(",ST:");
		if (start < 0)
			return null;
		int end = tags.indexOf(',', start + 4);
		return tags.substring(start + 4, end < 0 ? tags.length() : end);
	}

	/**
	 * Makes the title the only tag; an empty title leaves no tag.
	 */
	public void setTitle(String title) {
		option = title.length() == 0 ? new byte[0] : ("ST:" + title + ",").getBytes(StandardCharsets.ISO_8859_1);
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
