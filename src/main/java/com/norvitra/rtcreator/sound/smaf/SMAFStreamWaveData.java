package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.RingtoneParseException;

/**
 * Stream wave data chunk of the stream PCM chunk: "Mwa" plus the wave number, a 4-byte size, the
 * wave type byte (channel bit 7, format bits 6-4, base bit bits 3-0), the sampling rate in Hz as 2
 * bytes, then the samples.
 */
public class SMAFStreamWaveData extends SMAFWaveData {

	byte waveChannel;
	
	byte waveFormat;
	
	byte waveBaseBit;
	
	int waveFrequency;

	public void setWaveChannel(byte waveChannel) {
		this.waveChannel = waveChannel;
	}

	public byte getWaveFormat() {
		return waveFormat;
	}

	public void setWaveFormat(byte waveFormat) {
		this.waveFormat = waveFormat;
	}

	public void setWaveBaseBit(byte waveBaseBit) {
		this.waveBaseBit = waveBaseBit;
	}

	public int getWaveFrequency() {
		return waveFrequency;
	}

	public void setWaveFrequency(int waveFrequency) {
		this.waveFrequency = waveFrequency;
	}

	byte[] getChunkIdBase() {
		return "Mwa".getBytes();
	}

	byte[] getWaveType() {
		return new byte[] { (byte) (waveChannel << 7 | waveFormat << 4 | waveBaseBit), 
				(byte) (waveFrequency >> 8), (byte) waveFrequency };
	}

	/**
	 * Throws when no stream wave data chunk is at start, since the stream PCM chunk holds
	 * nothing else.
	 */
	public int parse(byte[] source, int start) throws RingtoneParseException {
		
		int length = super.parse(source, start);
		
		if (length == 0 || data.length < 3)
			throw new RingtoneParseException("Invalid Stream Wave Data Chunk");
		
		waveChannel = (byte) (data[0] >> 7 & 0x1);
		waveFormat = (byte) (data[0] >> 4 & 0x7);
		waveBaseBit = (byte) (data[0] & 0xF);
		waveFrequency = NumericUtils.getIntValue(NumericUtils.partOfArray(data, 1, 2));
		data = NumericUtils.partOfArray(data, 3);
		
		return length;
	}
	
	public String toString() {
		return "[Stream wave data " + waveNumber + "]";
	}
	
}
