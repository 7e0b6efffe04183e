/*
 * Serializes one track chunk, writing each event with its delta from the previous event's time.
 * The first track also gets a prefix: a start jump when a loop count is set, then a timebase and
 * tempo event. Gaps longer than 255 ticks are bridged with NOP events, because each event is given
 * a single delta value. The event bytes are framed by the track tag and a 4-byte length.
 */
package com.norvitra.rtcreator.sound.compact.chunks;

import com.norvitra.rtcreator.sound.compact.CompactMediaFile;
import com.norvitra.rtcreator.sound.compact.events.EndOfTrackEvent;
import com.norvitra.rtcreator.sound.compact.events.Event;
import com.norvitra.rtcreator.sound.compact.events.JumpEvent;
import com.norvitra.rtcreator.sound.compact.events.NOPEvent;
import com.norvitra.rtcreator.sound.compact.events.TimebaseTempoEvent;
import com.norvitra.rtcreator.sound.compact.events.WaveExtensibleInfoEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CompactMediaFileTrackChunk extends CompactMediaFileChunk {

	private Vector events = new Vector();

	/**
	 * A value of -1 means no loop; any other value makes track 0 write a start jump.
	 */
	private int loopCount = -1;

	public CompactMediaFileTrackChunk() {
		setType(CompactMediaFile.TRACK);
	}

	public CompactMediaFileTrackChunk(int length) {
		super(CompactMediaFile.TRACK, length);
	}

	public CompactMediaFileTrackChunk(int length, Vector events) {
		super(CompactMediaFile.TRACK, length);
		this.events = events;
	}

	public Vector getEvents() {
		return this.events;
	}

	public void setEvents(Vector events) {
		this.events = events;
	}

	public byte[] getBytes(int trackIndex, int timebase, int tempo) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Starting at 0 makes the first event's delta equal to its absolute time; the prefix
			// events are written with delta 0.
			int previousTime = 0;
			if (trackIndex == 0) {
				if (this.loopCount != -1) {
					// Point 0 marks the loop start; addJumpObject adds the matching point-1 jump.
					baos.write(new JumpEvent((byte) 0, (byte) 0, (byte) this.loopCount).getBytes(0));
				}

				int timebaseIndex = CompactMediaFile.getTimeBaseIndex(timebase);

				// 60000000 / tempo turns microseconds per beat into beats per minute; 500000 gives
				// 120. A tempo of 0 throws ArithmeticException.
				baos.write(new TimebaseTempoEvent((byte) (192 + timebaseIndex), 60000000 / tempo).getBytes(0));
			}

			for (int i = 0; i < this.events.size(); i++) {
				int deltaTime = ((Event) this.events.get(i)).getTime() - previousTime;

				previousTime = ((Event) this.events.get(i)).getTime();

				int skippedNops = 0;
				// For example, a delta of 600 writes two NOPs of 255 each and leaves 90 for the
				// event itself.
				while (deltaTime > 255) {
					baos.write(new NOPEvent((byte) 0).getBytes(255));

					deltaTime -= 255;
					skippedNops++;
				}

				// A wave info event with previous flag 1 and a wave mode other than 2 has its
				// packet offset raised by 4 for each NOP written before it; two NOPs add 8.
				if ((!(this.events.get(i) instanceof WaveExtensibleInfoEvent)) || (((WaveExtensibleInfoEvent) this.events.get(i)).getPreviousFlag() != 1)
						|| (((WaveExtensibleInfoEvent) this.events.get(i)).getWaveMode() == 2)) {
					baos.write(((Event) this.events.get(i)).getBytes(deltaTime));
				} else {
					((WaveExtensibleInfoEvent) this.events.get(i)).setPacketOffset(((WaveExtensibleInfoEvent) this.events.get(i)).getPacketOffset() + skippedNops * 4);

					baos.write(((Event) this.events.get(i)).getBytes(deltaTime));
				}
			}

			ByteArrayOutputStream chunkStream = new ByteArrayOutputStream();

			DataOutputStream dos = new DataOutputStream(chunkStream);

			dos.write(CompactMediaFile.TRACK.getBytes());

			// The length counts only the event bytes, not the tag or this int.
			dos.writeInt(baos.toByteArray().length);

			dos.write(baos.toByteArray());

			bytes = chunkStream.toByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return bytes;
	}

	public int getLoopCount() {
		return this.loopCount;
	}

	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}

	/**
	 * Sets the loop count so that track 0 also writes the start jump, then appends an end jump and
	 * end-of-track at the same time after the existing events.
	 */
	public void addJumpObject(int loopCount, int time) {
		setLoopCount(loopCount);

		JumpEvent je = new JumpEvent((byte) 1, (byte) 0, (byte) loopCount);

		je.setTime(time);

		getEvents().add(je);

		getEvents().add(new EndOfTrackEvent(time));
	}
}
