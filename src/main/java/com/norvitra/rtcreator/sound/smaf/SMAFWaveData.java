package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wave data chunk of the PCM audio track: "Awa" plus the wave number, a 4-byte size, then the
 * samples in the track's wave format.
 */
public class SMAFWaveData implements SMAFChunk {

	byte waveNumber;
	
	byte[] data = new byte[0];
	
	public SMAFWaveData() {
	}

	public SMAFWaveData(byte waveNumber, byte[] data) {
		this.waveNumber = waveNumber;
		this.data = data;
	}

	public byte getWaveNumber() {
		return waveNumber;
	}

	public void setWaveNumber(byte waveNumber) {
		this.waveNumber = waveNumber;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	byte[] getChunkIdBase() {
		return "Awa".getBytes();
	}
	
	public byte[] getChunkId() {
		return NumericUtils.glueArrays(getChunkIdBase(), new byte[] { waveNumber });
	}

	/**
	 * The bytes between the size and the samples; none here.
	 */
	byte[] getWaveType() {
		return new byte[0];
	}

	/**
	 * Returns 0 when no wave data chunk is at start.
	 */
	public int parse(byte[] source, int start) throws RingtoneParseException {
		
		if (SMAFConstants.isChunkAt(source, getChunkIdBase(), start) == false)
			return 0;
		
		waveNumber = source[start + 3];
		data = SMAFConstants.getChunkBody(source, start);
		
		return data.length + 8;
	}

	/**
	 * The whole chunk's length, header included.
	 */
	public int getSize() {
		return getWaveType().length + data.length + 8;
	}
	
	public byte[] convert() throws RingtoneConvertException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			dos.write(getChunkId());
			dos.writeInt(getSize() - 8);
			dos.write(getWaveType());
			dos.write(data);
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing " + this);
		}
		
		return baos.toByteArray();
	}
	
	public String toString() {
		return "[Wave data " + waveNumber + "]";
	}
	
}
