package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Seek and phrase info chunk of a score track: "MspI", a 4-byte size, then tags of a 2-letter
 * name, ':', the value and ','. The start point ("st") and stop point ("sp") are 4-byte offsets
 * into the body of the sequence data, where playing starts and stops.
 */
public class SMAFSeekPhraseInfo implements SMAFChunk {

	int start = 0;
	
	/** -1 when the sequence plays to its end. */
	int stop = -1;

	public int getStart() {
		return start;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public byte[] getChunkId() {
		return "MspI".getBytes();
	}

	/**
	 * Returns 0 when the chunk is absent. Reading stops at the first tag other than a start or stop
	 * point.
	 */
	public int parse(byte[] source, int start) throws RingtoneParseException {
		
		if (SMAFConstants.isChunkAt(source, getChunkId(), start) == false)
			return 0;
		
		byte[] body = SMAFConstants.getChunkBody(source, start);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(body));
		
		try {
			
			while (dis.available() >= 8) {
				
				byte[] tag = new byte[3];
				dis.readFully(tag);
				
				String name = new String(tag);
				
				if (name.equals("st:"))
					this.start = dis.readInt();
				else if (name.equals("sp:"))
					this.stop = dis.readInt();
				else
					break;
				
				dis.readByte();
			}
			
		} catch (IOException ioe) {
			throw new RingtoneParseException("Error reading Seek and Phrase Info Chunk");
		}
		
		return body.length + 8;
	}

	/**
	 * Only a phrase, which has a stop point, gets the chunk.
	 */
	public byte[] convert() throws RingtoneConvertException {
		
		if (stop < 0)
			return new byte[0];
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			dos.write(getChunkId());
			dos.writeInt(16);
			dos.write("st:".getBytes());
			dos.writeInt(start);
			dos.write(',');
			dos.write("sp:".getBytes());
			dos.writeInt(stop);
			dos.write(',');
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing Seek and Phrase Info Chunk");
		}
		
		return baos.toByteArray();
	}
	
	public String toString() {
		return "[Seek and phrase info]";
	}
	
}
