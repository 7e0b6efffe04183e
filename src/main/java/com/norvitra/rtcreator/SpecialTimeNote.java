package com.norvitra.rtcreator;

/**
 * A timed event of a SpecialPart (vibration, light...): it has a time, a duration and a volume
 * but no key.
 */
public class SpecialTimeNote extends TimeNote {
	public SpecialTimeNote(int time, int duration, int volume) {
		super(time, 0, duration, volume, volume);
	}
}
