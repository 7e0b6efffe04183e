package com.norvitra.rtcreator.sound.smaf.events;

import com.norvitra.rtcreator.RingtoneParseException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads and writes the events of one SMAF sequence format; the format also decides how lengths
 * (durations, gate times) are coded. A factory keeps the running state of a sequence, such as
 * octave shifts or banks, so reset() is called before each pass over one.
 */
public abstract class SMAFEventFactory {

	/** The velocity of notes read without one. */
	static final int VELOCITY = 100;

	public abstract void reset();

	/**
	 * Reads one message without a duration; null for the end of the sequence.
	 */
	public abstract SMAFEvent parseMessage(DataInputStream in) throws IOException;

	public abstract void writeMessage(SMAFEvent event, DataOutputStream out) throws IOException;

	/**
	 * Writes the end of sequence, with its duration.
	 */
	public abstract void writeEndOfSequence(DataOutputStream out) throws IOException;

	abstract int readLength(DataInputStream in) throws IOException;

	abstract void writeLength(DataOutputStream out, int length) throws IOException;

	/**
	 * The longest length writeLength can code.
	 */
	abstract int getMaxLength();

	/**
	 * Reads a duration and a message; null at the end of the sequence. A message that only sets
	 * state which writeMessage sets again is not kept: it reads the next event, which takes its
	 * duration too.
	 */
	public SMAFEvent parseEvent(DataInputStream in) throws IOException {
		int duration = readLength(in);
		SMAFEvent event = parseMessage(in);
		if (event != null)
			event.setDuration(event.getDuration() + duration);
		return event;
	}

	public void writeEvent(SMAFEvent event, DataOutputStream out) throws IOException {
		int duration = event.getDuration();
		// A duration longer than one length can code is carried partly by NOPs.
		for (; duration > getMaxLength(); duration -= getMaxLength()) {
			writeLength(out, getMaxLength());
			writeNOP(out);
		}
		writeLength(out, duration);
		writeMessage(event, out);
	}

	/**
	 * Reads the rest of a message starting with 0xFF: NOP (0x00), exclusive (0xF0, length, data),
	 * read as a NOP, or end of sequence (0x2F 0x00), which gives null.
	 */
	SMAFEvent parseSystemMessage(DataInputStream in) throws IOException {
		int type = in.readUnsignedByte();
		if (type == 0xF0)
			return parseExclusive(in);
		else if (type == 0x2F && in.readUnsignedByte() == 0x00)
			return null;
		else if (type != 0x00)
			throw new RingtoneParseException("Invalid SMAF system message");
		return new NOPEvent();
	}

	/**
	 * Reads the length and data of an exclusive message, as a NOP.
	 */
	SMAFEvent parseExclusive(DataInputStream in) throws IOException {
		int length = readLength(in);
		if (in.skipBytes(length) < length)
			throw new EOFException();
		return new NOPEvent();
	}

	void writeNOP(DataOutputStream out) throws IOException {
		out.writeByte(0xFF);
		out.writeByte(0x00);
	}
	
}
