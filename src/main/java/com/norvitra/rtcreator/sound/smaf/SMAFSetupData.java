package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.sound.smaf.events.SMAFEvent;
import com.norvitra.rtcreator.sound.smaf.events.SMAFEventFactory;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Setup data chunk of a score track: "Mtsu", a 4-byte size, then messages without durations
 * (mostly exclusive voice settings), played before the sequence. It is only read: the program
 * writes none.
 */
public class SMAFSetupData extends SMAFSequenceData {

	public SMAFSetupData(SMAFEventFactory eventFactory) {
		super(eventFactory);
	}

	public byte[] getChunkId() {
		return "Mtsu".getBytes();
	}

	SMAFEvent readEvent(DataInputStream in) throws IOException {
		return eventFactory.parseMessage(in);
	}

	public byte[] convert() throws RingtoneConvertException {
		return new byte[0];
	}
	
	public String toString() {
		return "[Setup data]";
	}
	
}
