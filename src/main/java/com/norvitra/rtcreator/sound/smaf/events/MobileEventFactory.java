package com.norvitra.rtcreator.sound.smaf.events;

import com.norvitra.rtcreator.RingtoneParseException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Events of the Mobile Standard score track (MA-3) without compression: MIDI-like messages on 16
 * channels, notes (0x9n key velocity gate time) carrying their gate time instead of a note off.
 * Lengths are MIDI variable-length numbers of up to 4 bytes. A stream wave plays as a note whose
 * key is the wave number, on a channel switched to bank STREAM_PCM_BANK.
 */
public class MobileEventFactory extends SMAFEventFactory {

	/** The bank select value (controller 0) that makes a channel play stream waves. */
	static final int STREAM_PCM_BANK = 0x7E;

	/** Bank of each channel. */
	int[] banks = new int[16];

	public void reset() {
		Arrays.fill(banks, 0);
	}

	int readLength(DataInputStream in) throws IOException {
		int length = 0;
		for (int i = 0; i < 4; i++) {
			int value = in.readUnsignedByte();
			length = length << 7 | value & 0x7F;
			if (value < 0x80)
				return length;
		}
		throw new RingtoneParseException("Invalid SMAF length");
	}

	void writeLength(DataOutputStream out, int length) throws IOException {
		for (int shift = 21; shift > 0; shift -= 7)
			if (length >> shift != 0)
				out.writeByte(0x80 | length >> shift & 0x7F);
		out.writeByte(length & 0x7F);
	}

	int getMaxLength() {
		return 0x0FFFFFFF;
	}

	public SMAFEvent parseMessage(DataInputStream in) throws IOException {
		int status = in.readUnsignedByte();
		int channel = status & 0x0F;
		switch (status & 0xF0) {
			case 0x80:
				// note without velocity
				return new NoteEvent(channel, in.readUnsignedByte(), VELOCITY, readLength(in));
			case 0x90:
				int key = in.readUnsignedByte();
				int velocity = in.readUnsignedByte();
				if (banks[channel] == STREAM_PCM_BANK)
					return new WaveEvent(channel, key, readLength(in));
				return new NoteEvent(channel, key, velocity, readLength(in));
			case 0xB0:
				int controller = in.readUnsignedByte();
				int value = in.readUnsignedByte();
				if (controller != 0)
					return new NOPEvent();
				banks[channel] = value;
				return value == STREAM_PCM_BANK ? parseEvent(in) : new NOPEvent();
			case 0xC0:
				return new ProgramChangeEvent(channel, in.readUnsignedByte());
			case 0xE0:
				// pitch bend
				in.readUnsignedShort();
				return new NOPEvent();
			case 0xF0:
				if (status == 0xFF)
					return parseSystemMessage(in);
				// exclusive, 0xF0 without 0xFF in this format
				if (status == 0xF0)
					return parseExclusive(in);
		}
		throw new RingtoneParseException("Invalid SMAF message");
	}

	public void writeMessage(SMAFEvent event, DataOutputStream out) throws IOException {
		if (event instanceof NoteEvent) {
			NoteEvent note = (NoteEvent) event;
			out.writeByte(0x90 | note.getChannel());
			out.writeByte(note.getKey());
			out.writeByte(note.getVelocity());
			writeLength(out, note.getGateTime());
		} else if (event instanceof WaveEvent) {
			WaveEvent wave = (WaveEvent) event;
			// The bank change takes the wave's duration and the wave follows it with none.
			if (banks[wave.getChannel()] != STREAM_PCM_BANK) {
				banks[wave.getChannel()] = STREAM_PCM_BANK;
				out.writeByte(0xB0 | wave.getChannel());
				out.writeByte(0);
				out.writeByte(STREAM_PCM_BANK);
				writeLength(out, 0);
			}
			out.writeByte(0x90 | wave.getChannel());
			out.writeByte(wave.getWaveNumber());
			out.writeByte(127);
			writeLength(out, wave.getGateTime());
		} else if (event instanceof ProgramChangeEvent) {
			ProgramChangeEvent programChange = (ProgramChangeEvent) event;
			out.writeByte(0xC0 | programChange.getChannel());
			out.writeByte(programChange.getProgram());
		} else
			writeNOP(out);
	}

	public void writeEndOfSequence(DataOutputStream out) throws IOException {
		writeLength(out, 0);
		out.write(new byte[] { (byte) 0xFF, 0x2F, 0x00 });
	}
	
}
