package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.sound.smaf.events.SMAFEvent;
import com.norvitra.rtcreator.sound.smaf.events.SMAFEventFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Setup data chunk of a score track: "Mtsu", a 4-byte size, then messages without durations
 * (mostly exclusive voice settings), played before the sequence.
 */
public class SMAFSetupData implements SMAFChunk {

	SMAFEventFactory eventFactory;
	
	Vector events = new Vector();

	public SMAFSetupData(SMAFEventFactory eventFactory) {
		this.eventFactory = eventFactory;
	}

	public byte[] getChunkId() {
		return "Mtsu".getBytes();
	}

	/**
	 * Returns 0 when the chunk is absent.
	 */
	public int parse(byte[] source, int start) throws RingtoneParseException {
		
		if (SMAFConstants.isChunkAt(source, getChunkId(), start) == false)
			return 0;
		
		byte[] body = SMAFConstants.getChunkBody(source, start);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(body));
		
		try {
			
			eventFactory.reset();
			
			while (dis.available() > 0) {
				SMAFEvent event = eventFactory.parseMessage(dis);
				if (event == null)
					break;
				events.add(event);
			}
			
		} catch (IOException ioe) {
			throw new RingtoneParseException("Error reading Setup Data Chunk");
		}
		
		return body.length + 8;
	}

	/**
	 * Without messages the chunk is left out.
	 */
	public byte[] convert() throws RingtoneConvertException {
		
		if (events.isEmpty())
			return new byte[0];
		
		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		DataOutputStream messagesOut = new DataOutputStream(messages);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			eventFactory.reset();
			
			for (Iterator iter = events.iterator(); iter.hasNext(); )
				eventFactory.writeMessage((SMAFEvent) iter.next(), messagesOut);
			
			dos.write(getChunkId());
			dos.writeInt(messages.size());
			messages.writeTo(dos);
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing Setup Data Chunk");
		}
		
		return baos.toByteArray();
	}
	
	public String toString() {
		return "[Setup data]";
	}
	
}
