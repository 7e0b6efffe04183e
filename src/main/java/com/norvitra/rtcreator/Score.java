/*
 * Holds a list of Part objects together with MIDI-style header values, an SMPTE offset and the MIP
 * arrays. Parts come in through append, or through absorb, which merges a part into an existing
 * one or moves it to another channel so that channels don't clash. replaceEventsChannelValue,
 * findFreeChannel and getChannelPart work on channel numbers, and setLoopCount repeats every part
 * in time. clone copies the part list and clones each part; the MIP arrays stay shared with the
 * original, as Object.clone copies only references.
 */
package com.norvitra.rtcreator;

import com.norvitra.rtcreator.events.TimeEvent;
import com.norvitra.rtcreator.sound.spmidi.events.VoiceEvent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Score implements Cloneable, Serializable {
	/**
	 * Elements are cast to Part by getPart, clone, absorb and the other loops, so only Part
	 * objects belong here.
	 */
	private Vector parts = new Vector();

	/**
	 * The header fields from here down start at -1, which marks a value that has not been set.
	 */
	private int ppqn = -1;
	private int smpte = -1;
	private int tpframe = -1;
	private int tempo = -1;

	private int numerator = -1;
	private int denominator = -1;

	private int cpmt = -1;
	private int npc = -1;

	private int sharpFlats = -1;
	private int key = -1;
	
	private short hour = -1;
	private short minute = -1;
	private short second = -1;
	private short frames = -1;
	private short fract = -1;

	private short[] mipChannels = null;
	private short[] mips = null;

	public Score() {
	}

	/**
	 * Keeps the caller's vector itself, so the caller's later changes show up in this score.
	 */
	public void setParts(Vector parts) {
		this.parts = parts;
	}

	public Vector getParts() {
		return this.parts;
	}

	public void setPpqn(int ppqn) {
		this.ppqn = ppqn;
	}

	public int getPpqn() {
		return this.ppqn;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	public int getTempo() {
		return this.tempo;
	}

	public int getSmpte() {
		return this.smpte;
	}

	public void setSmpte(int smpte) {
		this.smpte = smpte;
	}

	public int getTpframe() {
		return this.tpframe;
	}

	public void setTpframe(int tpframe) {
		this.tpframe = tpframe;
	}

	public void setNumerator(int numerator) {
		this.numerator = numerator;
	}

	public int getNumerator() {
		return this.numerator;
	}

	public void setDenominator(int denominator) {
		this.denominator = denominator;
	}

	public int getDenominator() {
		return this.denominator;
	}

	public int getCpmt() {
		return this.cpmt;
	}

	public void setCpmt(int cpmt) {
		this.cpmt = cpmt;
	}

	public int getNpc() {
		return this.npc;
	}

	public void setNpc(int npc) {
		this.npc = npc;
	}

	public void setSharpFlats(int sharpFlats) {
		this.sharpFlats = sharpFlats;
	}

	public int getSharpFlats() {
		return this.sharpFlats;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getKey() {
		return this.key;
	}

	public void append(Part part) {
		this.parts.addElement(part);
	}

	public Part getPart(int index) {
		return (Part)this.parts.elementAt(index);
	}

 	public int getPartsCount() {
		return this.parts.size();
	}

	public String toString() {
		return "[Score ppqn=" + this.getPpqn() + " tempo=" + this.getTempo() + " parts=" + this.parts + "]";
	}

	public void print() {
		System.out.println(this);
	}

	public void setSmpteOffset(short hour, short minute, short second, short frames, short fract) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.frames = frames;
		this.fract = fract;
	}

	public short getHour() {
		return this.hour;
	}

	public short getMinute() {
		return this.minute;
	}

	public short getSecond() {
		return this.second;
	}

	public short getFrames() {
		return this.frames;
	}

	public short getFract() {
		return this.fract;
	}

	public void setMips(short[] mipChannels, short[] mips) {
		this.mipChannels = mipChannels;
		this.mips = mips;
	}

	public short[] getMipChannels() {
		return this.mipChannels;
	}

	public short[] getMips() {
		return this.mips;
	}

	public Object clone() {
		Score score = null;
		try {
			score = (Score)super.clone();
		} catch (CloneNotSupportedException err) {
			System.err.println("Score can't be cloned");
		}
		// The vector is copied, and each slot is then replaced by a clone of its part, so the copy
		// can add, drop or edit parts without touching this score. A null slot throws
		// NullPointerException; the message is printed and the slot stays null.
		score.parts = (Vector)this.parts.clone();
		for (int counter = 0; counter < score.parts.size(); counter++) {
			try {
				score.parts.setElementAt(((Part)score.parts.elementAt(counter)).clone(), counter);
			} catch(NullPointerException err) {
				System.out.println(counter + " " + err.getMessage());
			}
		}

		return score;
	}

	/**
	 * Joins the getMonoParts results of every part into one vector, in part order.
	 */
	public Vector getMonoParts() {
		Vector monoParts = new Vector();
		for (Iterator partIterator = parts.iterator(); partIterator.hasNext(); ) {
			Part part = (Part)partIterator.next();
			monoParts.addAll(part.getMonoParts());
		}
		return monoParts;
	}
	
	/**
	 * Channel 9 is never handed out as a free channel. A part off channel 9 merges into the first
	 * part off 9 with the same instrument; a part on 9 merges into an existing channel-9 part.
	 * Otherwise it keeps its channel if free (a part on 9 always keeps it), else takes the lowest
	 * free one. With no free channel it is not added. Channels must be 0..15.
	 */
	public void absorb(Part part) {
		// Slots 0..15 track which channels existing parts occupy. Slot 9 is marked taken so that
		// the lowest-free search below never picks it.
		boolean[] isFree = new boolean[16];
		Arrays.fill(isFree, true);
		isFree[9] = false;
		for (Iterator partsIterator = getParts().iterator(); partsIterator.hasNext(); ) {
			Part currentPart = (Part)partsIterator.next();
			// Example: parts exist on channel 0 (instrument 5) and on channel 9. An incoming part
			// on channel 3 with instrument 5 merges into the channel 0 part. An incoming part on
			// channel 9 merges into the channel 9 part whatever its instrument. The first match
			// ends the method.
			if (currentPart.getChannel() == 9 ? part.getChannel() == 9 : part.getChannel() != 9 && currentPart.getInstrument() == part.getInstrument()) {
				currentPart.mergeWith(part);
				return;
			}
			// Reached only when there was no merge. Parts after a match are never marked, but by
			// then the method has already returned.
			isFree[currentPart.getChannel()] = false;
		}
		// Example: parts hold channels 0 and 1, and a part arrives on channel 1 with a new
		// instrument. It is moved to channel 2 and appended. A channel outside 0..15 throws
		// ArrayIndexOutOfBoundsException.
		if (isFree[part.getChannel()] || part.getChannel() == 9) 
			append(part);
		else 
			for (int channelIndex = 0; channelIndex < isFree.length; channelIndex++)
				if (isFree[channelIndex]) {
					part.setChannel(channelIndex);
					append(part);
					break;
				}
	}

	/**
	 * Returns the first part whose channel matches, or null if none does.
	 */
	public Part getChannelPart(int channel) {
		for (int partIndex = 0; partIndex < parts.size(); partIndex++) {
			Part part = (Part)parts.elementAt(partIndex);
			if (part.getChannel() == channel) return part;	
		}
		return null;
	}

	/**
	 * Hands the map to each part in turn; how the map is read is decided by
	 * Part.substituteInstrument.
	 */
	public void substituteInstruments(Map substituteTable) {
		for (int partIndex = 0; partIndex < parts.size(); partIndex++) {
			Part part = (Part)parts.elementAt(partIndex);
			part.substituteInstrument(substituteTable);
		}
	}

	/**
	 * True as soon as any part has a non-empty note list. False when there are no parts.
	 */
	public boolean hasNotes() {
		for (int partIndex = 0; partIndex < getParts().size(); partIndex++) 
			if (getPart(partIndex).getNotes().size() > 0)
				return true;
		return false;
	}

	/**
	 * Moves both the part's channel and the channel of every voice event that matches fromChannel.
	 * Parts on other channels can still hold events on fromChannel.
	 */
	public void replaceEventsChannelValue(int fromChannel, int toChannel) {
		for (int partIndex = 0; partIndex < getParts().size(); partIndex++) {
			Part part = getPart(partIndex);
			if (part.getChannel() == fromChannel)
				part.setChannel(toChannel);
			for (int eventIndex = 0; eventIndex < part.getEvents().size(); eventIndex++) {
				TimeEvent event = part.getEvent(eventIndex);
				// Only wrapped events that are VoiceEvent instances change. toChannel is narrowed
				// to short for them.
				if (event.getEvent() instanceof VoiceEvent && ((VoiceEvent)event.getEvent()).getChannel() == fromChannel) 
					((VoiceEvent)event.getEvent()).setChannel((short)toChannel);
			}
		}
	}

	/**
	 * Returns the lowest channel number used by no part, counting up from 0. Parts on 0, 1 and 3
	 * give 2. Unlike absorb, this does not skip 9 and has no upper limit, so parts on 0..15 give
	 * 16.
	 */
	public int findFreeChannel() {
		int freeChannel = 0;
		while (true) {
			boolean isFree = true;
			for (int partIndex = 0; partIndex < getParts().size(); partIndex++) {
				if (getPart(partIndex).getChannel() == freeChannel) {
					isFree = false;
					break;
				}
			}
			if (isFree) return freeChannel;
			else freeChannel++;
		}
	}
	
	/**
	 * Each part becomes itself followed by loopCount copies, with copy n offset by n *
	 * loopIntervalTicks. For loopCount 2 and interval 5, copies start at 5 and 10. The appended
	 * copy is taken before any appending, so it does not grow.
	 */
	public void setLoopCount(int loopCount, int loopIntervalTicks) {
		for (int partIndex = 0; partIndex < parts.size(); partIndex++) {
			// Both clones come from the stored part, so each append adds the original's content,
			// not the growing sum.
			Part part = (Part)((Part)parts.get(partIndex)).clone();
			Part partSum = (Part)((Part)parts.get(partIndex)).clone();
			for (int loopNumber = 0; loopNumber < loopCount; loopNumber++)
				partSum.appendPart(part, (loopNumber + 1) * loopIntervalTicks);
			// The result goes back into the same index. With loopCount 0, each part is replaced by
			// an unchanged clone.
			this.getParts().set(partIndex, partSum);
		}
	}

}
