package com.norvitra.rtcreator.sound.compact.events;

/**
 * Does nothing but carry time; used to split deltas above 255.
 */
public class NOPEvent extends Event {

	private byte value;

	public NOPEvent() {
	}

	public NOPEvent(byte value) {
		this.value = value;
	}

	public byte[] getBytes(int delta) {
		return new byte[] {(byte) delta, (byte) 0xFF, (byte) 0xDE, this.value};
	}
}
