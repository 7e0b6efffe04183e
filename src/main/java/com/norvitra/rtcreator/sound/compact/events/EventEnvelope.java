package com.norvitra.rtcreator.sound.compact.events;

/**
 * An event with the absolute time it is placed at.
 */
public class EventEnvelope {

	private Event event;

	private int time;

	public EventEnvelope(Event event, int time) {
		this.event = event;
		this.time = time;
	}

	public Event getEvent() {
		return this.event;
	}

	public int getTime() {
		return this.time;
	}
}
