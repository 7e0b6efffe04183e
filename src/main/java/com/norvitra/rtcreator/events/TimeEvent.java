package com.norvitra.rtcreator.events;

import java.io.Serializable;

/**
 * An event placed at a time in score ticks.
 */
public class TimeEvent implements Cloneable, Serializable {
	private int time;
	private GenericEvent event;

	public TimeEvent(int time, GenericEvent event) {
		this.time = time;
		this.event = event;
	}

	public int getTime() {
		return this.time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public GenericEvent getEvent() {
		return this.event;
	}

	/**
	 * The event is cloned too, so the copy can be moved or changed alone.
	 */
	public Object clone() {
		return new TimeEvent(time, (GenericEvent)event.clone());
	}
}
