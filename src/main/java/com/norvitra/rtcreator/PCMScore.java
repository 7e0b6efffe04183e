package com.norvitra.rtcreator;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The sampled sounds of a ringtone: a list of sample data (Waves; while a CMX/MFi file is read, its
 * own wrappers) and a list of SampleHeaders placing them in time. Both lists are live.
 */
public class PCMScore {
	private List sampleData = new Vector();
	private List sampleHeaders = new Vector();

	public List getSampleData() {
		return this.sampleData;
	}

	public void setSampleData(List sampleData) {
		this.sampleData = sampleData;
	}

	public List getSampleHeaders() {
		return this.sampleHeaders;
	}

	public void setSampleHeaders(List sampleHeaders) {
		this.sampleHeaders = sampleHeaders;
	}

	/**
	 * Returns the index of the added data, which is the dataId headers use for it.
	 */
	public int addSampleData(Object data) {
		this.sampleData.add(data);
		return this.sampleData.size() - 1;
	}

	public void addSampleHeader(SampleHeader header) {
		this.sampleHeaders.add(header);
	}

	/**
	 * Returns the headers whose dataId is the given index into the sample data, in list order.
	 */
	public Vector getSampleHeadersByWaveID(Integer dataId) {
		Vector result = new Vector();
		for (Iterator headerIterator = sampleHeaders.iterator(); headerIterator.hasNext(); ) {
			SampleHeader header = (SampleHeader)headerIterator.next();
			if (header.getDataId() == dataId.intValue())
				result.add(header);
		}
		return result;
	}
}
