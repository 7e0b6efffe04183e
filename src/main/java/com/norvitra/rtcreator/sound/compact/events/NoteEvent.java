package com.norvitra.rtcreator.sound.compact.events;

public class NoteEvent extends Event {

	/**
	 * MIDI note of key number 0 for each octave shift.
	 */
	private static final int[] OCTAVE_BASES = new int[] {45, 56, 20, 33};

	private byte noteMessageLength;

	private byte channel;

	private byte keyNumber;

	private int gateTime;

	private byte velocity;

	private byte octaveShift;

	/**
	 * Note as stored: 3 or 4 bytes long, a 6-bit key number, its octave shift and a MIDI-scale
	 * velocity (only the 4-byte form carries velocity and shift).
	 */
	public NoteEvent(byte noteMessageLength, byte channel, byte keyNumber, int gateTime, 
			byte velocity, byte octaveShift) {
		this.noteMessageLength = noteMessageLength;
		this.channel = channel;
		this.keyNumber = keyNumber;
		this.gateTime = gateTime;
		this.velocity = velocity;
		this.octaveShift = octaveShift;
	}

	/**
	 * Note from a MIDI note number: shift 0 covers 45..107, 1 from 108 up, 3 covers 33..44 and 2
	 * the notes below.
	 */
	public NoteEvent(byte noteMessageLength, byte channel, byte note, int gateTime, byte velocity) {
		this(noteMessageLength, channel, (byte) (note - OCTAVE_BASES[findOctaveShift(note)]), 
				gateTime, velocity, findOctaveShift(note));
	}

	private static byte findOctaveShift(int note) {
		if (note >= 108)
			return 1;
		if (note >= 45)
			return 0;
		if (note >= 33)
			return 3;
		return 2;
	}

	public byte getChannel() {
		return this.channel;
	}

	public byte getKeyNumber() {
		return this.keyNumber;
	}

	public int getGateTime() {
		return this.gateTime;
	}

	public void setGateTime(int gateTime) {
		this.gateTime = gateTime;
	}

	public byte getVelocity() {
		return this.velocity;
	}

	public byte getOctaveShift() {
		return this.octaveShift;
	}

	/**
	 * Delta, part in bits 7-6 with the key number, gate time, then in the 4-byte form the velocity
	 * halved in bits 7-2 and the octave shift.
	 */
	public byte[] getBytes(int delta) {
		byte[] bytes = new byte[this.noteMessageLength];

		bytes[0] = (byte) delta;
		bytes[1] = (byte) ((this.channel << 6) | (this.keyNumber & 0x3F));
		bytes[2] = (byte) this.gateTime;

		if (this.noteMessageLength == 4)
			bytes[3] = (byte) (((this.velocity >> 1) << 2) | (this.octaveShift & 0x03));

		return bytes;
	}
}
