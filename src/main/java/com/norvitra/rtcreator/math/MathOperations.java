package com.norvitra.rtcreator.math;

/**
 * SMAF's 4-bit ADPCM, which is Yamaha ADPCM: two 16-bit samples to a byte, the first in the low
 * nibble.
 */
public class MathOperations {

	/**
	 * steps is the step count the SMAF chunks pass on both sides (32); the codec's step
	 * adaptation is fixed by the format, so it does not change the coding.
	 */
	public static byte[] getADPCMFromPCM(int[] samples, int steps) {
		return new YamahaADPCMCodec().encode(samples);
	}

	public static int[] getPCMFromADPCM(byte[] adpcm, int steps) {
		return new YamahaADPCMCodec().decode(adpcm);
	}
	
}
