package com.norvitra.rtcreator.sound.filtering;

/**
 * A filter over the samples of one channel; Wave.applyFilter runs it on every channel.
 */
public interface Filter
{
	public int[] filter(int[] samples);
}
