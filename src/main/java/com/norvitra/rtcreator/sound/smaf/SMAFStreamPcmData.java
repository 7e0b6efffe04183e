/*
 * Holds the stream PCM chunk, id "Mtsp", as a list of SMAFStreamWaveData entries. parse reads the
 * size and then wave entries until that many bytes are consumed; it returns 0 when the id is not
 * present at the offset. convert writes the id, the summed entry sizes and each entry, or nothing
 * at all when the list is empty. importSamples rebuilds the list from a PCMScore, one ADPCM entry
 * for each wave that a header uses.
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
import com.norvitra.rtcreator.math.MathOperations;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SMAFStreamPcmData implements SMAFChunk {

	Collection waveDataChunks = new ArrayList();
	
	public byte[] getChunkId() {
		return "Mtsp".getBytes();
	}

	public int parse(byte[] source, int start) throws RingtoneParseException {
		
		int offset = start;
		
		// The length is checked before matching, so an offset near the end of source gives 0
		// instead of reading past the array.
		if (offset + getChunkId().length > source.length || 
				NumericUtils.arraysMatch(source, getChunkId(), offset) == false)
			return 0;
		
		offset += getChunkId().length;
		
		byte[] content = NumericUtils.partOfArray(source, offset);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(content));
		
		int sizeOfChunk = 0;
		
		try {
			
			sizeOfChunk = dis.readInt();
			
			offset += 4;
			int afterChunkHeader = offset;
			
			// The size counts only the entry bytes that follow the size field, so parsing stops
			// exactly there.
			while (offset < afterChunkHeader + sizeOfChunk) {
				
				SMAFStreamWaveData waveData = new SMAFStreamWaveData();
				offset += waveData.parse(source, offset);
				
				waveDataChunks.add(waveData);
			}
			
		} catch (IOException ioe) {
			throw new RingtoneParseException("Error reading Stream PCM Chunk");
		}
		
		// Adds 8 for the four id bytes and the size field.
		return sizeOfChunk + 8;
	}

	public byte[] convert() throws RingtoneConvertException {
		
		// An empty list writes zero bytes, so the chunk is left out of the output entirely.
		if (waveDataChunks.isEmpty())
			return new byte[0];
		
		int sizeOfChunk = 0;
		
		for (Iterator iter = waveDataChunks.iterator(); iter.hasNext(); ) {
			
			SMAFStreamWaveData waveData = (SMAFStreamWaveData) iter.next();
			// The written size is the sum of the entries alone, which is what the loop in parse
			// expects.
			sizeOfChunk += waveData.getSize();
			
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			
			dos.write(getChunkId());
			dos.writeInt(sizeOfChunk);
			
			for (Iterator iter = waveDataChunks.iterator(); iter.hasNext(); ) {
				
				SMAFStreamWaveData waveData = (SMAFStreamWaveData) iter.next();
				dos.write(waveData.convert());
				
			}
			
		} catch (IOException ioe) {
			throw new RingtoneConvertException("Error writing Stream PCM Chunk");
		}
		
		return baos.toByteArray();
	}
	
	public String toString() {
		return "[Stream PCM track]";
	}

	public void importSamples(PCMScore score, Options options) {

		// -1 means keep each wave's own rate if SMAF streams take it, else resample it. An option
		// outside 4000, 8000, 16000 and 22050 is ignored.
		int frequency = -1;
		
		int[] checkedFrequencies = options.getCheckedOptions(RingtoneConstants.FREQUENCY_OPTIONS);
		
		if (checkedFrequencies.length > 0) {
			String frequencyOption = RingtoneConstants.FREQUENCY_OPTIONS[checkedFrequencies[0]];
			frequency = RingtoneConstants.getFrequencyValue(frequencyOption);
			
			if (frequency != 4000 && 
				frequency != 8000 && 
				frequency != 16000 && 
				frequency != 22050)
				
				frequency = -1;
		}
		
		// Clearing first means a repeated import replaces the entries instead of adding to them.
		waveDataChunks.clear();
		
		int waveNumber = 0;
		
		// waveNumber advances for every sample, including those no header uses, so stored numbers
		// stay equal to score index plus one, with gaps.
		for (Iterator iter = score.getSampleData().iterator(); iter.hasNext(); waveNumber++) {
			
			Wave wave = (Wave) iter.next();
			
			boolean done = false;
			
			// only waves referenced by at least one header are stored
			for (Iterator headers = score.getSampleHeaders().iterator(); headers.hasNext() && done == false; ) {
				
				SampleHeader header = (SampleHeader) headers.next();
				
				if (header.getDataId() != waveNumber)
					continue;
				
				SMAFStreamWaveData streamWave = new SMAFStreamWaveData();
				
				streamWave.setWaveNumber((byte) (waveNumber + 1));
				
				wave = wave.changeBitsPerSample(16);
				wave = wave.changeChannels(1);
				
				if (frequency != -1) {
					wave = wave.resample(frequency);
				} else {
					int samplingRate = wave.getSamplingRate();
					
					switch (samplingRate) {
						
						case 4000:
						case 8000:
						case 11025:
						case 16000:
						case 22050:
							break;
						default:
							// For example, 48000 and 32000 become 16000, while 44100 becomes
							// 22050.
							if (samplingRate % 4000 == 0)
								wave = wave.resample(16000);
							else
								wave = wave.resample(22050);
					}
					
				}
				
				// 4 bit, mono, ADPCM
				streamWave.setWaveBaseBit((byte) 0);
				streamWave.setWaveChannel((byte) 0);
				streamWave.setWaveFormat((byte) 1);
				// The frequency is taken from the wave after any resampling, so it matches the
				// encoded data.
				streamWave.setWaveFrequency(wave.getSamplingRate());
				
				byte[] adpcmSamples = MathOperations.getADPCMFromPCM(wave.getChannel(0).getSamples(), 32);

				streamWave.setData(adpcmSamples);
				
				waveDataChunks.add(streamWave);
				
				done = true;
				
			}

		}
		
	}
	
}
