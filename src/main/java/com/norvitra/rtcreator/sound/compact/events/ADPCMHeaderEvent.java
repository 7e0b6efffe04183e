package com.norvitra.rtcreator.sound.compact.events;

/**
 * The ADPCM data of an MFi wave track, sampled at 4000 Hz (type 0) or 8000 Hz (type 1).
 */
public class ADPCMHeaderEvent extends Event {

	private byte samplingType;

	private byte[] adpcmData;

	public ADPCMHeaderEvent(byte samplingType, byte[] adpcmData) {
		this.samplingType = samplingType;
		this.adpcmData = adpcmData;
	}

	public byte[] getAdpcmData() {
		return this.adpcmData;
	}

	/**
	 * The sampling type, 0 or 1.
	 */
	public int getSamplingType() {
		return this.samplingType;
	}

	/**
	 * Extended event of class 0xF0, ID 2: a 0 byte, the sampling type, then the data.
	 */
	public byte[] getBytes(int delta) {
		byte[] data = new byte[2 + this.adpcmData.length];

		data[1] = this.samplingType;
		System.arraycopy(this.adpcmData, 0, data, 2, this.adpcmData.length);

		return getExtendedBytes(delta, 0xF0, 2, data);
	}
}
