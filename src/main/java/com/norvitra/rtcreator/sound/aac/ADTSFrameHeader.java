package com.norvitra.rtcreator.sound.aac;

import com.norvitra.common.NumericUtils;

/**
 * The frame header of ADTS file
 */
public class ADTSFrameHeader {
	
	/**
	 * Indexed by the 4-bit sampling frequency field, so all 16 possible values are in range.
	 * Indices 13 to 15 hold 0, which calcSamplingRate turns into -1.
	 */
	static final int[] SAMPLING_RATE_MATRIX = {
		96000, 88200, 64000, 48000, 44100, 32000,
		24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0, 0
	};
	
	/**
	 * Reads bytes offset to offset+2, so at least three bytes must follow the offset. A profile
	 * value of 3 is rejected.
	 */
	public static boolean accept(byte[] bytes, int offset) {
		return 
			getSync(bytes, offset) == 0xfff &&
			getLayer(bytes, offset) == 0 &&
			getProfile(bytes, offset) < 3;
	}
	
	/**
	 * Syncword
	 * All bits must be 1
	 * 12 bits
	 */
	public static int getSync(byte[] bytes, int offset) {
		// Joins all 8 bits of the first byte with the high nibble of the second. Example: 0xFF,
		// 0xF1 gives 0xFF0 + 0xF = 0xFFF.
		return ((bytes[offset] & 0xFF) << 4) + ((bytes[offset + 1] & 0xF0) >> 4);
	}
	
	/** ID. 0: MPEG-4, 1: MPEG-2. 1 bit */
	public static int getID(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 1], 3, 1);
	}
	
	/**
	 * layer.
	 * always: '00' 2 bits
	 */
	public static int getLayer(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 1], 2, 2);
	}
	
	/**
	 * If it is 0, there is CRC and the header length is 9 bytes, 
	 * if it is 1, there is no CRC and the header length is 7 bytes.
	 * 1 bit
	 */
	public static int getProtectionAbsent(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 1], 0, 1);
	}
	
	/** profile. 2 bits */
	public static int getProfile(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 2], 7, 2);
	}
	
	/** index of sampling frequency index. 4 bits */
	public static int getSamplingFrequencyIndex(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 2], 5, 4);
	}
	
	/** 1 bit */
	public static int getPrivateBit(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 2], 1, 1);
	}
	
	/**
	 * 3 bits
	 */
	public static int getChannelConfiguration(byte[] bytes, int offset) {
		// This field crosses a byte boundary. The lowest bit of byte 2 becomes bit 2, and the top
		// two bits of byte 3 fill bits 1 and 0.
		return ((bytes[offset + 2] & 0x01) << 2) + NumericUtils.getNumber(bytes[offset + 3], 7, 2);
	}
	
	/** 1 bit */
	public static int getOriginal(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 3], 5, 1);
	}
	
	/** 1 bit */
	public static int getHome(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 3], 4, 1);
	}
	
	/** 1 bit */
	public static int getCopyrightIdentificationBit(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 3], 3, 1);
	}
	
	/** 1 bit */
	public static int getCopyrightIdentificationStart(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 3], 2, 1);
	}
	
	/**
	 * Length of the full frame
	 * The length of this frame, including the ADTS header
	 * 13 bits
	 */
	public static int getAacFrameLength(byte[] bytes, int offset) {
		// Joins 2 + 8 + 3 bits, so the largest value is 8191. Example: byte 3 low bits 0, byte 4
		// 0x20, byte 5 0x40 gives 256 + 2 = 258.
		return 
			((bytes[offset + 3] & 0x03) << 11) + 
			((bytes[offset + 4] & 0xff) << 3) + 
			((bytes[offset + 5] & 0xe0) >> 5);
	}
	
	/** 11 bits */
	public static int getAdtsBufferFullness(byte[] bytes, int offset) {
		return
			((bytes[offset + 5] & 0x1f) << 6) +
			((bytes[offset + 6] & 0xfc) >> 2);
	}
	
	/** 2 bits */
	public static int getNoRawDataBlockInFrame(byte[] bytes, int offset) {
		return NumericUtils.getNumber(bytes[offset + 6], 1, 2);
	}
	
	/** 16 bits */
	public static int getCrcCheck(byte[] bytes, int offset) {
		// Reads bytes 7 and 8, which are only part of the header when protection absent is 0.
		return
			((bytes[offset + 7] & 0xff) << 8) + (bytes[offset + 8] & 0xff);
	}
	
	/**
	 * Calculate sampling rate
	 */
	public static int calcSamplingRate(byte[] bytes, int offset) {
		int samplingRate = SAMPLING_RATE_MATRIX[getSamplingFrequencyIndex(bytes, offset)];
		// A sampling rate of 0 comes only from a reserved index, and -1 marks it as unknown.
		return samplingRate > 0 ? samplingRate : -1;
	}
	
}
