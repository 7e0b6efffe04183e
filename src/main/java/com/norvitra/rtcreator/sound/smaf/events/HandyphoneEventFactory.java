package com.norvitra.rtcreator.sound.smaf.events;

import com.norvitra.rtcreator.RingtoneParseException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Events of the Handyphone Standard score track (MA-1, MA-2), four channels per track. A note is
 * one byte, channel (bits 7-6), octave block (bits 5-4) and note 1-12 for C-B (bits 3-0), then
 * the gate time. Controls start with 0x00, then channel (bits 7-6) and type; types 0x30-0x3F
 * carry a value byte. 0x00 0x00 0x00 ends the sequence. A length below 128 is one byte, a longer
 * one two bytes of 7 bits holding the length less 128.
 */
public class HandyphoneEventFactory extends SMAFEventFactory {

	/** The MIDI key of note 1 in octave block 0 with no octave shift. */
	static final int BASE_KEY = 36;

	/** Octave shift of each channel, -4 to 4 octaves. */
	int[] octaveShifts = new int[4];

	public void reset() {
		Arrays.fill(octaveShifts, 0);
	}

	int readLength(DataInputStream in) throws IOException {
		int value = in.readUnsignedByte();
		if (value < 0x80)
			return value;
		return ((value & 0x7F) << 7 | in.readUnsignedByte()) + 128;
	}

	void writeLength(DataOutputStream out, int length) throws IOException {
		if (length < 128) {
			out.writeByte(length);
		} else {
			out.writeByte(0x80 | (length - 128) >> 7);
			out.writeByte((length - 128) & 0x7F);
		}
	}

	int getMaxLength() {
		return 128 + 0x3FFF;
	}

	public SMAFEvent parseMessage(DataInputStream in) throws IOException {
		int status = in.readUnsignedByte();
		if (status == 0xFF)
			return parseSystemMessage(in);
		if (status != 0x00)
			return parseVoiceMessage(status, in);
		int control = in.readUnsignedByte();
		if (control == 0x00) {
			if (in.readUnsignedByte() != 0x00)
				throw new RingtoneParseException("Invalid SMAF end of sequence");
			return null;
		}
		// Only program change and octave shift are used; the other controls are kept as NOPs.
		if ((control & 0x30) != 0x30)
			return new NOPEvent();
		int channel = control >> 6;
		int value = in.readUnsignedByte();
		switch (control & 0x0F) {
			case 0x0:
				return new ProgramChangeEvent(channel, value);
			case 0x2:
				// 1-4 up, 0x81-0x84 down
				octaveShifts[channel] = (value & 0x80) != 0 ? -(value & 0x0F) : value & 0x0F;
				return parseEvent(in);
		}
		return new NOPEvent();
	}

	/**
	 * Reads the note whose first byte is status.
	 */
	SMAFEvent parseVoiceMessage(int status, DataInputStream in) throws IOException {
		int note = status & 0x0F;
		if (note < 1 || note > 12)
			throw new RingtoneParseException("Invalid SMAF note");
		int channel = status >> 6;
		int key = BASE_KEY + 12 * ((status >> 4 & 0x3) + octaveShifts[channel]) + note - 1;
		return new NoteEvent(channel, key, VELOCITY, readLength(in));
	}

	public void writeMessage(SMAFEvent event, DataOutputStream out) throws IOException {
		if (event instanceof NoteEvent) {
			writeNote((NoteEvent) event, out);
		} else if (event instanceof ProgramChangeEvent) {
			ProgramChangeEvent programChange = (ProgramChangeEvent) event;
			out.writeByte(0x00);
			out.writeByte(programChange.getChannel() << 6 | 0x30);
			out.writeByte(programChange.getProgram());
		} else
			writeNOP(out);
	}

	/**
	 * A note outside the four octave blocks its channel reaches first shifts the channel's
	 * octave; the shift takes the note's duration and the note follows it with none.
	 */
	void writeNote(NoteEvent note, DataOutputStream out) throws IOException {
		int channel = note.getChannel();
		int block = Math.floorDiv(note.getKey() - BASE_KEY, 12);
		if (block < octaveShifts[channel] || block > octaveShifts[channel] + 3) {
			octaveShifts[channel] = block < octaveShifts[channel] ? block : block - 3;
			out.writeByte(0x00);
			out.writeByte(channel << 6 | 0x32);
			out.writeByte(octaveShifts[channel] < 0 ? 0x80 | -octaveShifts[channel] : octaveShifts[channel]);
			writeLength(out, 0);
		}
		out.writeByte(channel << 6 | (block - octaveShifts[channel]) << 4 | Math.floorMod(note.getKey() - BASE_KEY, 12) + 1);
		writeLength(out, Math.min(note.getGateTime(), getMaxLength()));
	}

	public void writeEndOfSequence(DataOutputStream out) throws IOException {
		writeLength(out, 0);
		out.write(new byte[3]);
	}
	
}
