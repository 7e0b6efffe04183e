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
 * Sequence data chunk of a score track: "Mtsq", a 4-byte size, then events, each a duration and a
 * message, closed by the end of sequence.
 */
public class SMAFSequenceData implements SMAFChunk {

	SMAFEventFactory eventFactory;
	
	Vector events = new Vector();

	public SMAFSequenceData(SMAFEventFactory eventFactory) {
		this.eventFactory = eventFactory;
	}

	public byte[] getChunkId() {
		return "Mtsq".getBytes();
	}

	public Vector getEvents() {
		return events;
	}

	public void addEvent(SMAFEvent event) {
		events.add(event);
	}

	public int parse(byte[] source, int start) throws RingtoneParseException {
		return parse(source, start, 0);
	}

	/**
	 * Returns 0 when the chunk is absent. Events are read from startPoint, an offset into the body
	 * given by the seek and phrase info; the bytes before it are skipped.
	 */
	public int parse(byte[] source, int start, int startPoint) throws RingtoneParseException {
		
		if (SMAFConstants.isChunkAt(source, getChunkId(), start) == false)
			return 0;
		
		byte[] body = SMAFConstants.getChunkBody(source, start);
		
		if (startPoint < 0 || startPoint > body.length)
			throw new RingtoneParseException("Invalid SMAF start point");
		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(body, startPoint, body.length - startPoint));
		
		try {
			
			eventFactory.reset();
			
			while (dis.available() > 0) {
				SMAFEvent event = readEvent(dis);
				if (event == null)
					break;
				events.add(event);
			}
			
		} catch (IOException ioe) {
			throw new RingtoneParseException("Error reading " + this);
		}
		
		return body.length + 8;
	}

	/**
	 * Reads a duration and a message; null at the end of the sequence.
	 */
	SMAFEvent readEvent(DataInputStream in) throws IOException {
		return eventFactory.parseEvent(in);
	}

	public byte[] convert() throws RingtoneConvertException {
		
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream bodyOut = new DataOutputStream(body);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			eventFactory.reset();
			
			for (Iterator iter = events.iterator(); iter.hasNext(); )
				eventFactory.writeEvent((SMAFEvent) iter.next(), bodyOut);
			
			eventFactory.writeEndOfSequence(bodyOut);
			
			dos.write(getChunkId());
			dos.writeInt(body.size());
			body.writeTo(dos);
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing Sequence Data Chunk");
		}
		
		return baos.toByteArray();
	}
	
	public String toString() {
		return "[Sequence data]";
	}
	
}
