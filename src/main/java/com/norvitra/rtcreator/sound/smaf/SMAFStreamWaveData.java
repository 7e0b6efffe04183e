package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stream wave data chunk of the stream PCM chunk: "Mwa" plus the wave number, a 4-byte size, the
 * wave type byte (channel bit 7, format bits 6-4, base bit bits 3-0), the sampling rate in Hz as 2
 * bytes, then the samples.
 */
public class SMAFStreamWaveData implements SMAFChunk {

	byte trackNumber;
	
	byte waveChannel;
	
	byte waveFormat;
	
	byte waveBaseBit;
	
	int waveFrequency;
	
	byte[] data = new byte[0];

	public byte getTrackNumber() {
		return trackNumber;
	}

	public void setTrackNumber(byte trackNumber) {
		this.trackNumber = trackNumber;
	}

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

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getChunkId() {
		return NumericUtils.glueArrays("Mwa".getBytes(), new byte[] { trackNumber });
	}

	/**
	 * Throws when no stream wave data chunk is at start, since the stream PCM chunk holds
	 * nothing else.
	 */
	public int parse(byte[] source, int start) throws RingtoneParseException {
		
		byte[] body = SMAFConstants.getChunkBody(source, start);
		
		if (NumericUtils.arraysMatch(source, "Mwa".getBytes(), start) == false || body.length < 3)
			throw new RingtoneParseException("Invalid Stream Wave Data Chunk");
		
		trackNumber = source[start + 3];
		waveChannel = (byte) (body[0] >> 7 & 0x1);
		waveFormat = (byte) (body[0] >> 4 & 0x7);
		waveBaseBit = (byte) (body[0] & 0xF);
		waveFrequency = NumericUtils.getIntValue(NumericUtils.partOfArray(body, 1, 2));
		data = NumericUtils.partOfArray(body, 3);
		
		return body.length + 8;
	}

	/**
	 * The whole chunk's length, header included.
	 */
	public int getSize() {
		return data.length + 11;
	}
	
	public byte[] convert() throws RingtoneConvertException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			dos.write(getChunkId());
			dos.writeInt(data.length + 3);
			dos.writeByte(waveChannel << 7 | waveFormat << 4 | waveBaseBit);
			dos.writeShort(waveFrequency);
			dos.write(data);
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing Stream Wave Data Chunk");
		}
		
		return baos.toByteArray();
	}
	
	public String toString() {
		return "[Stream wave data " + trackNumber + "]";
	}
	
}
