package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.sound.smaf.events.HandyphoneEventFactory;
import com.norvitra.rtcreator.sound.smaf.events.MobileEventFactory;
import com.norvitra.rtcreator.sound.smaf.events.SMAFEventFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Score track chunk: "MTR" plus a one-byte track number, a 4-byte size, format type, sequence
 * type, time bases D and G, the channel status (2 bytes in Handyphone Standard, 16 in Mobile
 * Standard), then the sub-chunks. Stream PCM is only written in Mobile Standard.
 */
public class SMAFScoreTrack implements SMAFChunk {

	byte trackNumber;
	
	byte formatType;
	
	byte sequenceType = SMAFConstants.STREAM_SEQUENCE;
	
	byte timeBaseD;
	
	byte timeBaseG;
	
	byte[] channelStatus;
	
	SMAFSeekPhraseInfo seekPhraseInfo = new SMAFSeekPhraseInfo();
	
	SMAFSetupData setupData;
	
	SMAFSequenceData sequenceData;
	
	SMAFStreamPcmData streamPcmData = new SMAFStreamPcmData();

	SMAFScoreTrack() {
	}

	/**
	 * A track whose time bases D and G are both timeBase milliseconds.
	 */
	SMAFScoreTrack(byte trackNumber, byte formatType, byte timeBase) {
		this.trackNumber = trackNumber;
		setFormatType(formatType);
		timeBaseD = SMAFConstants.mSecToTimeBase(timeBase);
		timeBaseG = timeBaseD;
	}

	/**
	 * Sets the format, with the channel status size and the event coding of the sub-chunks.
	 */
	void setFormatType(byte formatType) {
		
		boolean handyphone = formatType == SMAFConstants.HANDYPHONE_STANDARD;
		
		if (handyphone == false && formatType != SMAFConstants.MOBILE_STANDARD_NO_COMPRESS)
			throw new RingtoneParseException("Unsupported SMAF score track format " + formatType);
		
		this.formatType = formatType;
		channelStatus = new byte[handyphone ? 2 : 16];
		setupData = new SMAFSetupData(createEventFactory());
		sequenceData = new SMAFSequenceData(createEventFactory());
	}

	SMAFEventFactory createEventFactory() {
		if (formatType == SMAFConstants.HANDYPHONE_STANDARD)
			return new HandyphoneEventFactory();
		return new MobileEventFactory();
	}

	public byte[] getChunkId() {
		return new byte[] { 'M', 'T', 'R', trackNumber };
	}

	public int parse(byte[] source, int start) throws RingtoneParseException {
		
		byte[] body = SMAFConstants.getChunkBody(source, start);
		
		trackNumber = source[start + 3];
		setFormatType(body[0]);
		sequenceType = body[1];
		timeBaseD = body[2];
		timeBaseG = body[3];
		channelStatus = NumericUtils.partOfArray(body, 4, channelStatus.length);
		
		int offset = 4 + channelStatus.length;
		
		while (offset < body.length) {
			
			int before = offset;
			
			offset += seekPhraseInfo.parse(body, offset);
			offset += setupData.parse(body, offset);
			// The start point comes from the seek and phrase info, which comes first.
			offset += sequenceData.parse(body, offset, seekPhraseInfo.getStart());
			offset += streamPcmData.parse(body, offset);
			
			// Other sub-chunks are skipped.
			if (offset == before)
				offset += SMAFConstants.getChunkBody(body, offset).length + 8;
		}
		
		return body.length + 8;
	}

	public byte[] convert() throws RingtoneConvertException {
		
		ByteArrayOutputStream subChunks = new ByteArrayOutputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			subChunks.write(seekPhraseInfo.convert());
			subChunks.write(setupData.convert());
			subChunks.write(sequenceData.convert());
			subChunks.write(streamPcmData.convert());
			
			dos.write(getChunkId());
			dos.writeInt(4 + channelStatus.length + subChunks.size());
			dos.writeByte(formatType);
			dos.writeByte(sequenceType);
			dos.writeByte(timeBaseD);
			dos.writeByte(timeBaseG);
			dos.write(channelStatus);
			subChunks.writeTo(dos);
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing Score Track Chunk");
		}
		
		return baos.toByteArray();
	}
	
	public String toString() {
		return "[Score track]";
	}
	
}
