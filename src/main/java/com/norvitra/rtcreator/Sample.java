/*
 * Pairs a Wave with a SampleHeader and a scaling multiplier. Format values (rate, bit depth,
 * channel count, sample arrays) come from the wave. Offset and gate time come from the header,
 * scaled by the multiplier. toString writes all of it as one semicolon-separated line. clone also
 * clones the header and the wave.
 */
package com.norvitra.rtcreator;

import java.io.Serializable;

public class Sample implements Serializable, Cloneable {
	private SampleHeader header;
	private Wave data;
	private double multiplier;

	public Sample(SampleHeader header, Wave data, double multiplier) {
		this.header = header;
		this.data = data;
		this.multiplier = multiplier;
	}

	/**
	 * The product is truncated toward zero: multiplier 1.5 with header offset 3 gives (int)4.5 =
	 * 4.
	 */
	public int getOffset() {
		return (int) (multiplier * header.getOffset());
	}

	public int getSamplingRate() {
		return data.getSamplingRate();
	}

	/**
	 * Returns true whatever the wave holds, just as getMidValue returns 0.
	 */
	public boolean isSigned() {
		return true;
	}

	public int getBitsPerSample() {
		return data.getBitsPerSample();
	}

	public int getChannels() {
		return data.getChannelCount();
	}

	public int getGateTime() {
		return (int) (multiplier * header.getGateTime());
	}

	public int getMidValue() {
		return 0;
	}

	public int[] getChannelSamples(int channelIndex) {
		return data.getChannel(channelIndex).getSamples();
	}

	/**
	 * Adds two values that were each truncated on their own. With multiplier 1.5, offset 3 and
	 * gate time 3 this gives 4 + 4 = 8, where truncating 1.5 * 6 would give 9.
	 */
	public int getEndOffset() {
		return getOffset() + getGateTime();
	}

	public Wave getData() {
		return data;
	}

	public String toString() {
		String format = "format=";
		if (isSigned()) {
			format = new StringBuffer().append("format=").append("SIGNED")
					.toString();
		} else {
			format = new StringBuffer().append("format=").append("UNSIGNED")
					.toString();
		}

		String frequency = new StringBuffer().append("frequency=").append(
				getSamplingRate()).toString();
		String basebit = new StringBuffer().append("basebit=").append(
				getBitsPerSample()).toString();
		String offset = new StringBuffer().append("offset=").append(getOffset())
				.toString();
		String duration = new StringBuffer().append("duration=").append(
				getGateTime()).toString();
		// Any count other than 1 is labelled "poly", including 0.
		String channel = new StringBuffer().append("channel=").append(
				(getChannels() == 1 ? "mono" : "poly")).toString();
		StringBuffer samples = new StringBuffer();
		for (int j = 0; j < getChannels(); j++) {
			samples.append(new StringBuffer().append("samples[").append(j)
					.append("]=").toString());
			// Each channel is written as "samples[j]=a,b,...;", so two channels holding {1,2} and
			// {3} give "samples[0]=1,2;samples[1]=3;".
			for (int i = 0; i < getChannelSamples(j).length; i++) {
				samples.append(getChannelSamples(j)[i]);
				if (i < getChannelSamples(j).length - 1)
					samples.append(",");

			}
			samples.append(";");
		}
		StringBuffer sb = new StringBuffer(format);
		sb.append(";").append(frequency).append(";").append(basebit).append(";")
				.append(offset).append(";").append(duration).append(";").append(
						channel).append(";").append(samples);
		return sb.toString();
	}

	/**
	 * If super.clone throws, the message is printed and null is returned. The header and data
	 * fields must be non-null for their clone calls.
	 */
	protected Object clone() {
		Sample clone = null;
		try {
			clone = (Sample) super.clone();
			clone.header = (SampleHeader) this.header.clone();
			clone.data = (Wave) this.data.clone();
		} catch (CloneNotSupportedException err) {
			System.err.println("The sample can't be cloned");
		}
		return clone;
	}

}
