package com.norvitra.rtcreator.sound.smaf.events;

/**
 * No operation: only moves time forward. Messages the program does not use are read as NOPs, so
 * their time is kept.
 */
public class NOPEvent extends SMAFEvent {
}
