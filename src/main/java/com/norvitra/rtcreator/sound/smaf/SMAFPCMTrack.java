/*
 * Reads, writes and converts a SMAF PCM audio track chunk, whose id is "ATR" followed by a track
 * number byte. parse unpacks the fixed header fields and then the seek-phrase, setup, sequence and
 * wave-data sub-chunks into the fields below, and convert writes the same fields back in the same
 * order. exportSamples turns the parsed sequence events and ADPCM wave data into samples and
 * sample headers on a PCMScore. importSamples goes the other way, first running preparePCMScore to
 * cut samples that are too long for one gate into slices. Both directions scale timing through two
 * time bases: D for event durations and G for gate times.
 */
package com.norvitra.rtcreator.sound.smaf;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMScore;
import com.norvitra.rtcreator.RingtoneConstants;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.SampleHeader;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;
import com.norvitra.rtcreator.math.MathOperations;
import com.norvitra.rtcreator.sound.smaf.events.NOPEvent;
import com.norvitra.rtcreator.sound.smaf.events.PCMEventFactory;
import com.norvitra.rtcreator.sound.smaf.events.SMAFEvent;
import com.norvitra.rtcreator.sound.smaf.events.WaveEvent;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SMAFPCMTrack implements SMAFChunk {

	byte trackNumber;
	
	byte formatType = 0;
	
	byte sequenceType = 0;
	
	/**
	 * The next four fields travel packed into two bytes. The first byte holds the channel in its
	 * top bit, the format in bits 4 to 6 and the frequency code in the low nibble. The base bit
	 * sits in the high nibble of the second byte.
	 */
	byte waveChannel;
	
	byte waveFormat;
	
	byte waveFrequency;
	
	byte waveBaseBit;
	
	byte timeBaseD;
	
	byte timeBaseG;
	
	SMAFSeekPhraseInfo seekPhraseInfo = new SMAFPCMSeekPhraseInfo();
	
	SMAFSetupData setupData = new SMAFPCMSetupData(new PCMEventFactory());
	
	SMAFSequenceData sequenceData = new SMAFPCMSequenceData(new PCMEventFactory());
	
	/**
	 * SMAFWaveData chunks in parse or import order; exportSamples looks them up by each chunk's
	 * own wave number, not by position.
	 */
	Collection waveDataChunks = new ArrayList();
	
	public byte getTrackNumber() {
		return trackNumber;
	}

	public void setTrackNumber(byte trackNumber) {
		this.trackNumber = trackNumber;
	}

	public byte getFormatType() {
		return formatType;
	}

	public void setFormatType(byte formatType) {
		this.formatType = formatType;
	}

	public byte getSequenceType() {
		return sequenceType;
	}

	public void setSequenceType(byte sequenceType) {
		this.sequenceType = sequenceType;
	}

	public byte getWaveChannel() {
		return waveChannel;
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

	public byte getWaveFrequency() {
		return waveFrequency;
	}

	public void setWaveFrequency(byte waveFrequency) {
		this.waveFrequency = waveFrequency;
	}

	public byte getWaveBaseBit() {
		return waveBaseBit;
	}

	public void setWaveBaseBit(byte waveBaseBit) {
		this.waveBaseBit = waveBaseBit;
	}

	public byte getTimeBaseD() {
		return timeBaseD;
	}

	public void setTimeBaseD(byte timeBaseD) {
		this.timeBaseD = timeBaseD;
	}

	public byte getTimeBaseG() {
		return timeBaseG;
	}

	public void setTimeBaseG(byte timeBaseG) {
		this.timeBaseG = timeBaseG;
	}

	/**
	 * Only the three-byte prefix; getChunkId adds the track number byte, so parse can match the
	 * prefix whatever the track number is.
	 */
	public static byte[] getChunkIdBase() {
		return "ATR".getBytes();
	}
	
	public byte[] getChunkId() {
		return NumericUtils.glueArrays(getChunkIdBase(), new byte[] { trackNumber });
	}

	public int parse(byte[] source, int start) throws RingtoneParseException {
		
		int offset = start;
		
		if (NumericUtils.arraysMatch(source, getChunkIdBase(), offset) == false)
			throw new RingtoneParseException("Invalid PCM Audio Track Chunk header provided");
		
		offset += getChunkIdBase().length;
		
		byte[] content = NumericUtils.partOfArray(source, offset);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(content));
		
		int sizeOfChunk = 0;
		
		try {
			
			setTrackNumber((byte) dis.readUnsignedByte());
			
			offset++;
			
			// The size counts the bytes after this field. The method returns it plus 8 (the four
			// id bytes and the size field itself), not the number of bytes the loop below walks
			// over.
			sizeOfChunk = dis.readInt();
			
			offset += 4;
			
			setFormatType(dis.readByte());
			
			offset++;
			
			setSequenceType(dis.readByte());
			
			offset++;
			
			short byte1 = dis.readByte();
			short byte2 = dis.readByte();
			
			offset += 2;
			
			// byte1 holds a sign-extended byte, so when the top bit is set the shift gives -1 and
			// the mask turns it into 1. For example, 0x91 gives channel 1, format 1 and frequency
			// code 1.
			setWaveChannel((byte) (byte1 >> 7 & 0x1));
			setWaveFormat((byte) (byte1 >> 4 & 0x7));
			setWaveFrequency((byte) (byte1 & 0xF));
			setWaveBaseBit((byte) (byte2 >> 4 & 0xF));
			
			setTimeBaseD(dis.readByte());
			setTimeBaseG(dis.readByte());
			
			offset += 2;
			
			// Each pass consumes whatever sub-chunks follow. A wave-data chunk is kept only if its
			// parse consumed bytes, and the loop stops after a pass that consumed nothing.
			do {
				
				int before = offset;

				offset += seekPhraseInfo.parse(source, offset);
				offset += setupData.parse(source, offset);
				// The sequence parse takes the start value from the seek phrase info, so the seek
				// phrase info must be parsed first in each pass.
				offset += sequenceData.parse(source, offset, seekPhraseInfo.getStart());
				
				int tempOffset = offset;
				
				SMAFWaveData waveData = new SMAFWaveData();
				offset += waveData.parse(source, offset);
				
				if (tempOffset < offset)
					waveDataChunks.add(waveData);
				
				if (offset <= before)
					break;
				
			} while (true);
			
		} catch (IOException ioe) {
			throw new RingtoneParseException("Error reading PCM Audio Track Chunk");
		}
		
		return sizeOfChunk + 8;
	}

	public byte[] convert() throws RingtoneConvertException {
		
		byte[] seekPhraseInfoBytes = seekPhraseInfo.convert();
		byte[] setupDataBytes = setupData.convert();
		byte[] sequenceDataBytes = sequenceData.convert();
		
		int sizeOfWaveData = 0;
		
		for (Iterator iter = waveDataChunks.iterator(); iter.hasNext(); ) {
			SMAFWaveData waveData = (SMAFWaveData) iter.next();
			sizeOfWaveData += waveData.getSize();
		}
		
		// The 6 covers format type, sequence type, the two packed wave bytes and the two time
		// bases. The id and size field are left out of the count, which matches the +8 in parse.
		int sizeOfChunk = 
			6 + seekPhraseInfoBytes.length + setupDataBytes.length + sequenceDataBytes.length + sizeOfWaveData;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			dos.write(getChunkId());
			dos.writeInt(sizeOfChunk);
			dos.writeByte(getFormatType());
			dos.writeByte(getSequenceType());
			
			// Format 4 is rejected with RingtoneConvertException before any packing.
			if (getWaveFormat() == 4)
				throw new RingtoneConvertException("Unsupported wave type");
			
			// This is the inverse of the unpacking in parse. The format must fit in 3 bits and the
			// frequency in 4, or they spill into the neighbouring fields.
			byte byte1 = (byte) ((getWaveChannel() << 7) | (getWaveFormat() << 4) | getWaveFrequency());
			byte byte2 = (byte) (getWaveBaseBit() << 4);
			
			dos.writeByte(byte1);
			dos.writeByte(byte2);
			
			dos.writeByte(getTimeBaseD());
			dos.writeByte(getTimeBaseG());
			
			dos.write(seekPhraseInfoBytes);
			dos.write(setupDataBytes);
			dos.write(sequenceDataBytes);
			
			// Wave data goes last, in list order, after the three sub-chunks.
			for (Iterator iter = waveDataChunks.iterator(); iter.hasNext(); ) {
				SMAFWaveData wave = (SMAFWaveData) iter.next();
				dos.write(wave.convert());
			}
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing PCM Audio Track Chunk");
		}
		
		return baos.toByteArray();
	}
	
	public String toString() {
		return "[PCM track]";
	}

	public byte getTimeBaseDInMSec() {
		return SMAFConstants.timeBaseToMSec(getTimeBaseD());
	}
	
	public void setTimeBaseDInMSec(byte tb) {
		setTimeBaseD(SMAFConstants.mSecToTimeBase(tb));
	}

	public byte getTimeBaseGInMSec() {
		return SMAFConstants.timeBaseToMSec(getTimeBaseG());
	}
	
	public void setTimeBaseGInMSec(byte tb) {
		setTimeBaseG(SMAFConstants.mSecToTimeBase(tb));
	}
	
	public void exportSamples(PCMScore score, int ppqn, int tempo) {
		
		// waveNumberToSampleNumber maps an event's wave number to the sample index in the score,
		// with -1 meaning not yet decoded. This way each wave is decoded and added once, however
		// many events play it.
		Map waveNumberToData = new HashMap();
		int[] waveNumberToSampleNumber = new int[256];
		Arrays.fill(waveNumberToSampleNumber, -1);
		
		for (Iterator iter = waveDataChunks.iterator(); iter.hasNext(); ) {
			SMAFWaveData waveData = (SMAFWaveData) iter.next();
			
			waveNumberToData.put(new Integer(waveData.getWaveNumber()), waveData.getData());
		}
		
		byte tdMsec = getTimeBaseDInMSec();
		byte tgMsec = getTimeBaseGInMSec();
		
		// Converts one time-base step into score ticks. For example, tdMsec 4, ppqn 480 and tempo
		// 500000 give 4*480*1000/500000 = 3.84, so an event duration of 250 becomes 960 ticks.
		double durationScaleD = (double) tdMsec * ppqn * 1000 / tempo;
		double durationScaleG = (double) tgMsec * ppqn * 1000 / tempo;
		
		int offset = 0;
		
		for (Iterator iter = sequenceData.getEvents().iterator(); iter.hasNext(); ) {
			
			SMAFEvent event = (SMAFEvent) iter.next();
			
			// Every event's duration counts, non-wave events included, so those still push later
			// samples back in time. Each step is truncated to int before it is added.
			offset += (int) (durationScaleD * event.getDuration());
			
			if (event instanceof WaveEvent) {
				WaveEvent waveEvent = (WaveEvent) event;
				
				// ADPCM
				if (getWaveFormat() == 1) {
					
					// Only format 1 yields samples. Wave events under any other format make no
					// header but have already advanced offset.
					int sampleNumber = 0;
					
					if (waveNumberToSampleNumber[waveEvent.getWaveNumber()] == -1) {
						
						int frequency = 8000;
						
						// Codes 0 to 4 pick a rate; any other code keeps the 8000 default.
						switch (getWaveFrequency()) {
							case 0	: frequency = 4000; break;
							case 1	: frequency = 8000; break;
							case 2	: frequency = 11025; break;
							case 3	: frequency = 22050; break;
							case 4	: frequency = 44100; break;
						}
						
						byte[] adpcmSamples = (byte[]) waveNumberToData.get(new Integer(waveEvent.getWaveNumber()));
						
						// An event whose wave number has no data is dropped without a header. The
						// cache entry stays -1, so later events with that number try the lookup
						// again.
						if (adpcmSamples == null)
							continue;

						int[] samples = MathOperations.getPCMFromADPCM(adpcmSamples, 32);
						
						// The decoded values are wrapped as a single 16-bit channel at the rate
						// chosen above.
						WaveChannel waveChannel = new WaveChannel(frequency, 16, samples);
						
						Wave wave = new Wave(waveChannel);
						
						sampleNumber = score.addSampleData(wave);
						
						waveNumberToSampleNumber[waveEvent.getWaveNumber()] = sampleNumber;
						
					} else {
						
						sampleNumber = waveNumberToSampleNumber[waveEvent.getWaveNumber()];
						
					}
					
					// Gate times use the G scale, not D.
					int gateTime = (int) (durationScaleG * waveEvent.getGateTime());
					
					SampleHeader header = new SampleHeader(offset, gateTime, sampleNumber);
					
					score.addSampleHeader(header);
					
				}
				
			}
			
		}
		
	}
	
	public void importSamples(PCMScore score, int ppqn, int tempo, Options options) {
		
		// The rate starts at 8000, is replaced by the first sample's rate, and then by the first
		// checked frequency option. Anything other than 4000 or 8000 ends up as 8000, so 22050,
		// for example, becomes 8000.
		int frequency = 8000;
		
		if (score.getSampleData().size() > 0)
			frequency = ((Wave) score.getSampleData().get(0)).getSamplingRate();
		
		int[] checkedFrequencies = options.getCheckedOptions(RingtoneConstants.FREQUENCY_OPTIONS);
		
		if (checkedFrequencies.length > 0) {
			String frequencyOption = RingtoneConstants.FREQUENCY_OPTIONS[checkedFrequencies[0]];
			frequency = RingtoneConstants.getFrequencyValue(frequencyOption);
		}
		
		if (frequency != 4000 && frequency != 8000)
			frequency = 8000;
		
		// mono, ADPCM, 4 bit
		setWaveChannel((byte) 0);
		setWaveFormat((byte) 1);
		setWaveBaseBit((byte) 0);
		
		if (frequency == 4000)
			setWaveFrequency((byte) 0);
		else
			setWaveFrequency((byte) 1);
		
		// Both time bases get the same value, so the G-to-D conversion of the closing NOP at the
		// end is one to one.
		int tdMsec = SMAFFile.TIME_BASE;
		int tgMsec = SMAFFile.TIME_BASE;
		
		setTimeBaseDInMSec((byte) tdMsec);
		setTimeBaseGInMSec((byte) tgMsec);
		
		setTrackNumber((byte) 0);
		
		// Slicing happens before encoding, so every stored wave has a gate that fits. The prepared
		// score, not the input, supplies both the waves and the headers below.
		PCMScore preparedScore = preparePCMScore(score, ppqn, tempo, tgMsec);
		
		for (int i = 0; i < preparedScore.getSampleData().size(); i++) {
			
			// At most 62 waves are stored. Headers pointing past them are skipped further down.
			if (i >= 62)
				break;
			
			Wave wave = (Wave) preparedScore.getSampleData().get(i);
			
			wave = wave.changeBitsPerSample(16);
			wave = wave.changeChannels(1);
			wave = wave.resample(frequency);
			
			int waveNumber = i;
			
			byte[] adpcmSamples = MathOperations.getADPCMFromPCM(wave.getChannel(0).getSamples(), 32);
			
			// Stored wave numbers are 1-based, so prepared sample i becomes wave i+1, matching the
			// waveNumber + 1 used for events. These chunks are appended to any already held.
			SMAFWaveData smafWaveData = new SMAFWaveData(
					(byte) (waveNumber + 1),
					adpcmSamples);
			
			waveDataChunks.add(smafWaveData);
		}
		
		List sampleHeaders = preparedScore.getSampleHeaders();
		
		// preparePCMScore emits headers grouped by sample, not by time. Sorting by offset is
		// needed before the deltas below are taken, or a later header could yield a negative
		// duration.
		Collections.sort(sampleHeaders, new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof SampleHeader && o2 instanceof SampleHeader)
					return ((SampleHeader) o1).getOffset() - ((SampleHeader) o2).getOffset();
				return 0;
			}
		});
		
		// This is the inverse of the export scale. With tempo 500000, tdMsec 4 and ppqn 480 it is
		// about 0.2604 steps per tick, so a 960-tick gap becomes 250 steps.
		double durationScaleD = (double) tempo / (tdMsec * 1000.0 * ppqn);
		double durationScaleG = (double) tempo / (tgMsec * 1000.0 * ppqn);
		
		int offset = 0;
		int lastGateTime = 0;
		
		for (Iterator iter = sampleHeaders.iterator(); iter.hasNext(); ) {
			
			SampleHeader header = (SampleHeader) iter.next();
			
			int waveNumber = header.getDataId();
			
			// A skipped header leaves offset unchanged, so the next kept event's duration also
			// spans the skipped gap.
			if (waveNumber >= 62)
				continue;
			
			int beginOffset = header.getOffset();
			
			// The duration is the gap from the previous kept header's start; the first event is
			// measured from 0.
			int duration = (int) ((beginOffset - offset) * durationScaleD);
			
			int gateTime = (int) (durationScaleG * header.getGateTime());
			
			WaveEvent waveEvent = new WaveEvent(0, waveNumber + 1, gateTime);
			waveEvent.setDuration(duration);
			
			sequenceData.addEvent(waveEvent);
			
			offset = beginOffset;
			lastGateTime = gateTime;
		}
		
		// A closing NOP lasts the last gate time, converted from G steps to D steps. This makes
		// the sequence run at least through the last sample's gate.
		NOPEvent nopEvent = new NOPEvent();
		nopEvent.setDuration(lastGateTime * tgMsec / tdMsec);
		
		sequenceData.addEvent(nopEvent);
		
	}

	public PCMScore preparePCMScore(PCMScore score, int ppqn, int tempo, int timeBaseGMsec) {
		
		// Converts score ticks to G steps, the same scale importSamples uses for gate times.
		double durationScaleG = (double) tempo / (timeBaseGMsec * 1000.0 * ppqn);
		
		// 65535 / 4 is integer division, giving 16383 G steps as the longest gate, here expressed
		// in ticks. With tempo 500000, ppqn 480 and 4 ms, durationScaleG is about 0.2604 and
		// maxGateTimeTicks is 62910.
		int maxGateTimeTicks = (int) (65535 / 4 / durationScaleG);
		int maxGateTimeMsec = (int) ((RingtoneUtils.getMicrosecondsFromTicks(maxGateTimeTicks, tempo, ppqn)) / 1000.0);
		
		PCMScore preparedScore = new PCMScore();
		
		for (int i = 0; i < score.getSampleData().size(); i++) {
			
			// The long cast prevents overflow. 60000 ms at 44100 Hz multiplies to 2646000000,
			// which is past int range.
			int maxSamples = (int) ((long) maxGateTimeMsec * ((Wave) score.getSampleData().get(i)).getSamplingRate() / 1000);
			
			// The sample's length in milliseconds; for example, 160000 samples at 8000 Hz give
			// 20000 ms.
			int durationMsec = (int) (1000.0 * ((Wave) score.getSampleData().get(i)).getLength() / ((Wave) score.getSampleData().get(i)).getSamplingRate());
			
			// The sample's length in G steps, via microseconds and then ticks. Anything above
			// 16383 cannot be covered by one gate.
			int duration = (int) (durationScaleG * RingtoneUtils.getTicksFromMicroseconds(durationMsec * 1000, tempo, ppqn));
			
			// samples longer than the largest gate time are split into slices
			if (duration > 16383) {
				
				Vector sliceWaves = new Vector();
				
				// For example, 150000 ms with a 65531 ms limit gives ceil(2.29) = 3 slices.
				int slices = (int) Math.ceil((double) durationMsec / maxGateTimeMsec);
				
				for (int j = 0; j < slices; j++) {
					
					// Each slice has as many channels as the source. The channels start empty and
					// are filled per source channel below.
					Wave w = new Wave(new WaveChannel[((Wave) score.getSampleData().get(i)).getChannelCount()]);
					
					for (int c = 0; c < w.getChannelCount(); c++)
						w.getChannels()[c] = new WaveChannel();
					
					sliceWaves.add(w);
				}
				
				for (int j = 0; j < ((Wave) score.getSampleData().get(i)).getChannelCount(); j++) {
					
					int offset = 0;
					
					for (int m = 0; m < slices; m++) {
						
						int[] dest = null;
						
						// Each slice takes maxSamples samples, except that the last takes what is
						// left. For example, 200000 samples with maxSamples 120000 split into
						// 120000 and 80000.
						if (offset + maxSamples > ((Wave) score.getSampleData().get(i)).getChannel(j).getLength())
							dest = new int[((Wave) score.getSampleData().get(i)).getChannel(j).getLength() - offset];
						else
							dest = new int[maxSamples];
						
						System.arraycopy(((Wave) score.getSampleData().get(i)).getChannel(j).getSamples(), offset, dest, 0, dest.length);
						
						((Wave) sliceWaves.get(m)).getChannels()[j].setSamples(dest);
						((Wave) sliceWaves.get(m)).getChannels()[j].setBitsPerSample(((Wave) score.getSampleData().get(i)).getChannel(j).getBitsPerSample());
						((Wave) sliceWaves.get(m)).getChannels()[j].setSamplingRate(((Wave) score.getSampleData().get(i)).getChannel(j).getSamplingRate());
						
						offset += dest.length;
					}
				}
				
				// All headers of sample i are added together, which is why the prepared headers
				// come out grouped by sample.
				for (int n = 0; n < score.getSampleHeaders().size(); n++) {
					
					SampleHeader header = (SampleHeader) score.getSampleHeaders().get(n);
					
					if (header.getDataId() == i) {
						
						int gateTime = header.getGateTime();
						
						// The gate is split into full-length pieces plus a remainder, no more
						// pieces than slices. Piece q plays slice q, starting where the previous
						// piece ended, so the slices play back to back.
						int fullGateTimes = gateTime / maxGateTimeTicks;
						
						Vector slicedHeaders = new Vector();
						
						int off = header.getOffset();
						
						// The slices are appended only after this loop, so the current size of the
						// prepared data is the index the first slice will get.
						int firstSliceIndex = preparedScore.getSampleData().size();
						
						int q;
						
						// For example, a gate of 150000 ticks with a 62910 limit and 3 slices
						// gives pieces of 62910, 62910 and 24180, one per slice. Any gate left
						// once the slices run out is not given a header.
						for (q = 0; q < fullGateTimes && q < slices; q++) {
							
							slicedHeaders.add(new SampleHeader(off, maxGateTimeTicks, firstSliceIndex + q));
							
							gateTime -= maxGateTimeTicks;
							off += maxGateTimeTicks;
						}
						
						if (gateTime > 0 && q < slices)
							slicedHeaders.add(new SampleHeader(off, gateTime, firstSliceIndex + q));
						
						for (int f = 0; f < slicedHeaders.size(); f++)
							preparedScore.getSampleHeaders().add(slicedHeaders.get(f));
					}
				}
				
				for (int j = 0; j < sliceWaves.size(); j++)
					preparedScore.getSampleData().add(sliceWaves.get(j));

			} else {
				
				preparedScore.getSampleData().add(score.getSampleData().get(i));
				
				for (int j = 0; j < score.getSampleHeaders().size(); j++) {
					
					SampleHeader header = (SampleHeader) score.getSampleHeaders().get(j);
					
					if (header.getDataId() == i) {
						// The header is re-indexed to the sample's new position, since slicing
						// earlier samples shifts later indices.
						preparedScore.getSampleHeaders().add(new SampleHeader(header.getOffset(), header.getGateTime(), preparedScore.getSampleData().size() - 1));
					}
				}
			}
		}
		
		return preparedScore;
	}
	
}
