package com.norvitra.rtcreator.sound.compact.events;

import java.io.ByteArrayOutputStream;

/**
 * A packet of wave data (CMX): IMA-ADPCM blocks (format 5) or QCELP packets (format 4).
 * Packets of one wave are linked: each holds the byte offset to the next packet of the same
 * channel and channel ID, which has its previous flag set. Mode 2 replays earlier data.
 */
public class WaveExtensibleInfoEvent extends Event {

	private byte channel;

	private byte channelID;

	private byte waveMode;

	private byte waveFormat;

	private int packetOffset;

	private byte previousFlag;

	private byte adpcmSamplingRate;

	private int adpcmBlockSize;

	private byte[] waveData;

	/**
	 * The ADPCM sampling rate (0, 1, 2 = 8, 16, 32 kHz) and block size are written for format 5
	 * only.
	 */
	public WaveExtensibleInfoEvent(byte channel, byte channelID, byte waveMode, byte waveFormat, 
			int packetOffset, byte previousFlag, byte adpcmSamplingRate, int adpcmBlockSize, 
			byte[] waveData) {
		this.channel = channel;
		this.channelID = channelID;
		this.waveMode = waveMode;
		this.waveFormat = waveFormat;
		this.packetOffset = packetOffset;
		this.previousFlag = previousFlag;
		this.adpcmSamplingRate = adpcmSamplingRate;
		this.adpcmBlockSize = adpcmBlockSize;
		this.waveData = waveData;
	}

	public byte getChannel() {
		return this.channel;
	}

	public byte getChannelID() {
		return this.channelID;
	}

	public byte getWaveMode() {
		return this.waveMode;
	}

	public byte getWaveFormat() {
		return this.waveFormat;
	}

	public int getPacketOffset() {
		return this.packetOffset;
	}

	public void setPacketOffset(int packetOffset) {
		this.packetOffset = packetOffset;
	}

	public byte getPreviousFlag() {
		return this.previousFlag;
	}

	public void setPreviousFlag(byte previousFlag) {
		this.previousFlag = previousFlag;
	}

	public byte getADPCMSamplingRate() {
		return this.adpcmSamplingRate;
	}

	public int getADPCMBlockSize() {
		return this.adpcmBlockSize;
	}

	public byte[] getWaveData() {
		return this.waveData;
	}

	/**
	 * Delta, 0xFF, 0xF1, a 2-byte length of the rest, channel and ID, mode and format, the 4-byte
	 * packet offset, the previous flag, for format 5 the rate and block size, then the data.
	 */
	public byte[] getBytes(int delta) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int length = (this.waveFormat == 5 ? 9 : 7) + this.waveData.length;

		stream.write(delta);
		stream.write(0xFF);
		stream.write(0xF1);
		stream.write(length >> 8);
		stream.write(length);
		stream.write((this.channel << 6) | (this.channelID & 0x3F));
		stream.write((this.waveMode << 6) | (this.waveFormat & 0x3F));

		for (int shift = 24; shift >= 0; shift -= 8)
			stream.write(this.packetOffset >> shift);

		stream.write(this.previousFlag);

		if (this.waveFormat == 5) {
			stream.write((this.adpcmSamplingRate << 6) | ((this.adpcmBlockSize >> 8) & 0x0F));
			stream.write(this.adpcmBlockSize);
		}

		stream.write(this.waveData, 0, this.waveData.length);

		return stream.toByteArray();
	}
}
