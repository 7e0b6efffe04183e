package com.norvitra.rtcreator.sound.compact;

/**
 * A loop region found in a parsed file: from the point-0 jump to the point-1 jump of one jump
 * ID, played loopCount + 1 times.
 */
public class JumpObject {

	private int loopCount;

	private int startTime;

	private int endTime;

	/**
	 * The jump ID only names the region; the region is kept by its times.
	 */
	public JumpObject(int jumpID, int loopCount, int startTime, int endTime) {
		this.loopCount = loopCount;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public int getLoopCount() {
		return this.loopCount;
	}

	public int getStartTime() {
		return this.startTime;
	}

	public int getEndTime() {
		return this.endTime;
	}
}
