package com.norvitra.rtcreator;

import java.io.Serializable;

/**
 * Places sample data of a PCMScore in time: offset and gate time are in score ticks, dataId is the
 * index into PCMScore.getSampleData().
 */
public class SampleHeader implements Cloneable, Serializable {
	private int offset;
	private int gateTime;
	private int dataId;

	public SampleHeader(int offset, int gateTime, int dataId) {
		this.offset = offset;
		this.gateTime = gateTime;
		this.dataId = dataId;
	}

	public int getOffset() {
		return this.offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getGateTime() {
		return this.gateTime;
	}

	public void setGateTime(int gateTime) {
		this.gateTime = gateTime;
	}

	public int getDataId() {
		return this.dataId;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException err) {
			System.err.println("SampleHeader can't be cloned");
			return null;
		}
	}
}
