package com.norvitra.rtcreator.events;

import java.io.Serializable;

/**
 * Base of the events a Part holds besides its notes.
 */
public abstract class GenericEvent implements Cloneable, Serializable {
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException err) {
			System.err.println("Event can't be cloned");
			return null;
		}
	}
}
