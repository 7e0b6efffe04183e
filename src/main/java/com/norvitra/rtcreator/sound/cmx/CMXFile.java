package com.norvitra.rtcreator.sound.cmx;

import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMScore;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.RingtoneConstants;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.SampleHeader;
import com.norvitra.rtcreator.Score;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.sound.compact.CompactMediaFile;
import com.norvitra.rtcreator.sound.compact.CompactMediaFileSampleData;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileContentsChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileTrackChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileWaveChunk;
import com.norvitra.rtcreator.sound.compact.events.EndOfTrackEvent;
import com.norvitra.rtcreator.sound.compact.events.Event;
import com.norvitra.rtcreator.sound.compact.events.EventEnvelope;
import com.norvitra.rtcreator.sound.compact.events.WaveExtensibleInfoEvent;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class CMXFile extends CompactMediaFile {
	
	public static final int QCP_FIXED_FULL_RATE_AUDIO_PACKET_SIZE = 35;
	public static final int NUMBER_AUDIO_PACKETS_HALF_SECOND = 25;
	public static final int HALF_SECOND_AUDIO_PACKET = QCP_FIXED_FULL_RATE_AUDIO_PACKET_SIZE * NUMBER_AUDIO_PACKETS_HALF_SECOND;

	public CMXFile() {}

	public CMXFile(byte[] bytes) throws RingtoneParseException {
		parse(bytes);
	}
	
	public void parse(byte[] bytes) throws RingtoneParseException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		
		// check file start of cmx
		boolean notCMX = 
			(bais.read() != 0x63) |
			(bais.read() != 0x6d) |
			(bais.read() != 0x69) |
			(bais.read() != 0x64);
		if(notCMX) {
			throw new RingtoneParseException("Not CMX file!");
		}
		// file size
		int fileSize = (bais.read() * 256 * 256 * 256) + (bais.read() * 256 * 256) + (bais.read() * 256) + bais.read();
		// header
		parseHeaderAndTrackChunks(bais);
	}
	
	public Event parseExtraEvent(int position, byte[] channelData, int length) {
		// CMX files have no additional events
		System.err.println("Unknown event occurs in CMX file");
		return null;
	}

		
	public CompactMediaFile createFromRingtone(PolyRingtone source, Options options) {
		// normalise tempo before conversion
		source.changeTempo(480000, 48);
		mergeDrumsParts(source);
		
		CompactMediaFile cmx = new CMXFile();
		cmx.createHeader();
		CompactMediaFileContentsChunk contentsChunk = new CompactMediaFileContentsChunk();
		
		/***** Adding tracks ******/
		PolyRingtone truncatedPolyRingtone = source;
		// Option names begin with a space and must match exactly. CMX1X keeps at most 3 parts.
		// With PCM data present, the part count is capped at 12.
		if(options.checked(" CMX1X") && truncatedPolyRingtone.getScore().getParts().size() > 3) {
			truncatedPolyRingtone = truncatedPolyRingtone.truncatePolyphonyLevel(3).truncateParts(3);
		}
		if(!(truncatedPolyRingtone.getPcmScore() == null || truncatedPolyRingtone.getPcmScore().getSampleData().size() == 0
				|| truncatedPolyRingtone.getPcmScore().getSampleHeaders().size() == 0) && truncatedPolyRingtone.getScore().getParts().size() > 12) {
			// check truncate, try to truncate only 12 midi tracks
			truncatedPolyRingtone = truncatedPolyRingtone.truncatePolyphonyLevel(12).truncateParts(12);
		}

		// end time in ticks
		int endTime = RingtoneUtils.getTicksFromMicroseconds(truncatedPolyRingtone.getDuration() * 1000, truncatedPolyRingtone.getScore().getTempo(), truncatedPolyRingtone.getScore().getPpqn());

		Score score = truncatedPolyRingtone.getScore();
		// delete empty parts
		for(int i = 0; i < score.getParts().size(); i++) {
			if(score.getPart(i).getNotes().isEmpty()) {
				score.getParts().remove(i);
				i--;
			}
		}


		int timeBaseIdx = getTimeBaseIndex(score.getPpqn());

		cmx.setPpqn(getTimebase(timeBaseIdx));
		cmx.setTempo(score.getTempo());

		// The PCM track is added first, so the part tracks follow it. prepareScore is given the
		// number of tracks already present.
		if(!options.checked(" CMX1X")) {
			if(!(truncatedPolyRingtone.getPcmScore() == null || truncatedPolyRingtone.getPcmScore().getSampleData().size() == 0
					|| truncatedPolyRingtone.getPcmScore().getSampleHeaders().size() == 0)) {
				CompactMediaFileTrackChunk mediaTrack = new CompactMediaFileTrackChunk();
				cmx.convertPCMScore(truncatedPolyRingtone, mediaTrack, options);
				cmx.addTrackChunk(mediaTrack);
				contentsChunk.getMediaContents().add(CONTENT_WAVE);
				
				CompactMediaFileWaveChunk waveChunk = null;
				
				// CMX2X forces wave type 1. When both IMA-ADPCM and QCELP-13K are checked,
				// QCELP-13K wins because it is assigned last.
				if(options.checked(" CMX2X")) {	
					waveChunk = new CompactMediaFileWaveChunk((byte)1);
				}
				else {
					if(options.checked(" IMA-ADPCM")) {
						waveChunk = new CompactMediaFileWaveChunk((byte)0);
					}
					if(options.checked(" QCELP-13K")) {	
						waveChunk = new CompactMediaFileWaveChunk((byte)1);
					}
				}
				cmx.getHeader().addChunk(waveChunk);
			}
		}
		
		/******************* add parts *********************/
		// prepare parts
		prepareScore(score, cmx.getTrackChunks().size());
		// Each track holds up to four parts. Example: 9 parts give 3 tracks, starting at parts 0,
		// 4 and 8.
		int mediaTracksNumber = (int)Math.ceil(score.getPartsCount() / 4.0);
		for(int i = 0; i < mediaTracksNumber; i++) {
			CompactMediaFileTrackChunk mediaTrack = new CompactMediaFileTrackChunk();
			cmx.convertParts(score, mediaTrack, options, i * 4, endTime);
			cmx.addTrackChunk(mediaTrack);
		}
		if(mediaTracksNumber != 0) {
			contentsChunk.getMediaContents().add(CONTENT_SONG);
		}
		/*********************************************/

		int count = 0;
		// Length is the sum of the name bytes plus one separator between names. Example: two
		// 4-byte names give 9. getBytes uses the platform default charset.
		for(int j = 0; j < contentsChunk.getMediaContents().size(); j++) {
			count += ((String)contentsChunk.getMediaContents().get(j)).getBytes().length;
			count++;
			if(j == contentsChunk.getMediaContents().size() - 1) {
				count--;
			}
		}
		contentsChunk.setLength(count);
		cmx.getHeader().addChunk(contentsChunk);

		// The header is built last because it needs the final track count.
		cmx.getHeader().createHeader(options, cmx.getTrackChunks().size());

		return cmx;
	}

	public void createHeader() {
		setHeader(new CMXFileHeader());
	}

	/**
	 * Drum pars in cmx files have to be in the some chunk. So
	 * all parts are check for drum channel (channel 10). All drum parts are merged.
	 */
	public void mergeDrumsParts(PolyRingtone ringtone) {
		// Channel 9 is the zero-based MIDI drum channel 10. Parts before the first drum part keep
		// their order. The later non-drum parts follow, and the merged drum part goes last. With
		// no drum part, the order stays the same.
		Vector modifiedParts = new Vector();

		for(int i = 0; i < ringtone.getScore().getPartsCount(); i++) {

			Part part = (Part)ringtone.getScore().getParts().get(i);
			if(part.getChannel() == 9) {
				// check, are there others drum parts? if yes the merge
				for(int j = i + 1; j < ringtone.getScore().getPartsCount(); j++) {
					Part drumPart = (Part)ringtone.getScore().getParts().get(j);
					if(drumPart.getChannel() == 9) {
						part.mergeWith(drumPart);
					}
					else {
						// other parts must be added to parts vector
						modifiedParts.add(drumPart);
					}
				}
				// add drum part at end of part vector
				modifiedParts.add(part);

				break;
			}
			modifiedParts.add(part);
		}
		ringtone.getScore().setParts(modifiedParts);
	}
	
	public PCMScore processPCMScore(PCMScore score) {
		return transformPCMScore(score);
	}

	/**
	 * For neighbours whose wave IDs share the same value divided by 100, a gap of 1 to 3 ticks is
	 * closed by moving every later header back. Example: offset 100 with gate 50, next at 152,
	 * gives delta 2, so the next header starts at 150.
	 */
	public PCMScore transformPCMScore(PCMScore score) {

		PCMScore glueScore = new PCMScore();
		PCMScore tmpPCMScore = glueWaves(score);
		
		// Try to optimise the time
		for(int i = 0; i < tmpPCMScore.getSampleHeaders().size() - 1; i++) {
			SampleHeader curr = (SampleHeader)tmpPCMScore.getSampleHeaders().get(i);
			SampleHeader next = (SampleHeader)tmpPCMScore.getSampleHeaders().get(i + 1);

			if((((CompactMediaFileSampleData)tmpPCMScore.getSampleData().get(curr.getDataId())).getWaveID() / 100) == 
				(((CompactMediaFileSampleData)tmpPCMScore.getSampleData().get(next.getDataId())).getWaveID() / 100)) {
				// if difference between summ gate time and offset of current wave and offset to next wave - this is silence between two waves
				if (((next.getOffset() - (curr.getOffset() + curr.getGateTime())) > 0) && ((next.getOffset() - (curr.getOffset() + curr.getGateTime())) < 4)) {
					int delta = next.getOffset() - (curr.getOffset() + curr.getGateTime());
					// recalculate samples offsets
					for(int j = i + 1; j < tmpPCMScore.getSampleHeaders().size(); j++) {
						((SampleHeader)tmpPCMScore.getSampleHeaders().get(j)).setOffset(((SampleHeader)tmpPCMScore.getSampleHeaders().get(j)).getOffset() - delta);
					}
				}
			}
		}
		glueScore.setSampleHeaders(tmpPCMScore.getSampleHeaders());
		for(int i = 0; i < tmpPCMScore.getSampleData().size(); i++) {
			glueScore.addSampleData(((CompactMediaFileSampleData)tmpPCMScore.getSampleData().get(i)).getWave());
		}
		return glueScore;
	}
	
	public void convertPCMScore(PolyRingtone truncatedPolyRingtone, CompactMediaFileTrackChunk mediaTrack, Options options) {
		
		boolean hasJumps = false;
		int numberOfJumps = getNumberOfJumps(options);
		if(numberOfJumps > 0) hasJumps = true;
		int endTime = -1;
		if(hasJumps) {
			endTime = RingtoneUtils.getTicksFromMicroseconds(truncatedPolyRingtone.getDuration() * 1000, truncatedPolyRingtone.getScore().getTempo(), truncatedPolyRingtone.getScore().getPpqn());
		}
		
		// sort sample headers according to time
		Collections.sort(truncatedPolyRingtone.getPcmScore().getSampleHeaders(), new Comparator() {
			  public int compare(Object o1, Object o2) {
				    if (o1 instanceof SampleHeader && o2 instanceof SampleHeader)	        
				      return ((SampleHeader)o1).getOffset() - ((SampleHeader)o2).getOffset();

				    return 0;
			  } 
		});
		

		// map sample header to track channel id
		Hashtable sampleHeaderChannelMap = createSampleHeadersTable(truncatedPolyRingtone.getPcmScore().getSampleHeaders());

		// Ticks for 500000 microseconds, which is half a second. This is the packet length given
		// to importSamples.
		int packetLength = RingtoneUtils.getTicksFromMicroseconds(500000, truncatedPolyRingtone.getScore().getTempo(), truncatedPolyRingtone.getScore().getPpqn());

		// import Samples
		Vector waveEventEnvelopes = new Vector();
		for(int i = 0; i < truncatedPolyRingtone.getPcmScore().getSampleHeaders().size(); i++) {
			SampleHeader header = (SampleHeader) truncatedPolyRingtone.getPcmScore().getSampleHeaders().get(i);
			// Every wave is made 16-bit mono before it is split or encoded.
			Wave wave = ((Wave)truncatedPolyRingtone.getPcmScore().getSampleData().get(header.getDataId())).changeBitsPerSample(16).changeChannels(1);
			
			// resample to a rate IMA-ADPCM takes
			if(options.checked(" IMA-ADPCM") && !options.checked(" CMX2X")) {
				wave = prepareWave(wave, options);
			}
			
			waveEventEnvelopes.addAll(
					importSamples(wave, options, header, packetLength, sampleHeaderChannelMap, 
							isSampleHeaderProcessed(header, truncatedPolyRingtone.getPcmScore().getSampleHeaders(), i), truncatedPolyRingtone.getScore().getTempo(), truncatedPolyRingtone.getScore().getPpqn())
			);
		}

		// sort wave events according to time of start new packet
		Collections.sort(waveEventEnvelopes, new Comparator() {
			  public int compare(Object o1, Object o2) {
				    if (o1 instanceof EventEnvelope && o2 instanceof EventEnvelope)	        
				      return ((EventEnvelope)o1).getTime() - ((EventEnvelope)o2).getTime();

				    return 0;
			  } 
		});
		
		// adding wave events to track
		for(int i = 0; i < waveEventEnvelopes.size(); i++) {
			// hardcoded wave offset reference mode 
			WaveExtensibleInfoEvent ev = (WaveExtensibleInfoEvent)((EventEnvelope)waveEventEnvelopes.get(i)).getEvent();
			ev.setTime(((EventEnvelope)waveEventEnvelopes.get(i)).getTime());
			mediaTrack.getEvents().add(ev);
		}

		
		int firstWEIEventPosition = 0;
		// find first wave extensible info event
		for(int i = 0; i < mediaTrack.getEvents().size(); i++) {
			if(mediaTrack.getEvents().get(i) instanceof WaveExtensibleInfoEvent) {
				// take first WaveExtensibleInfoEvent event
				firstWEIEventPosition = i;
				// the offset to the next packet is set below
				((WaveExtensibleInfoEvent)mediaTrack.getEvents().get(i)).setPacketOffset(0);
				// the beginning of the packet
				((WaveExtensibleInfoEvent)mediaTrack.getEvents().get(i)).setPreviousFlag((byte)0);
				// check time of first wave, at beginning of compact media file time should be 1
				if(((WaveExtensibleInfoEvent)mediaTrack.getEvents().get(i)).getTime() == 0) {
					((WaveExtensibleInfoEvent)mediaTrack.getEvents().get(i)).setTime(1);
				}
				break;
			}
		}

		// create linked list of wave info packets
		for(int i = firstWEIEventPosition; i < mediaTrack.getEvents().size(); i++) {
		 Event event = ((Event)mediaTrack.getEvents().get(i));
		 if(event instanceof WaveExtensibleInfoEvent) {
			 int offset = event.getBytes(0).length;
			 for(int j = i + 1; j < mediaTrack.getEvents().size(); j++) {
				Event nextEvent = ((Event)mediaTrack.getEvents().get(j));
				if(nextEvent instanceof WaveExtensibleInfoEvent) {
					if(((WaveExtensibleInfoEvent)event).getChannel() == ((WaveExtensibleInfoEvent)nextEvent).getChannel() &&
							((WaveExtensibleInfoEvent)event).getChannelID() == ((WaveExtensibleInfoEvent)nextEvent).getChannelID() &&
								((WaveExtensibleInfoEvent)nextEvent).getWaveMode() != 2) {
						// set offset
						((WaveExtensibleInfoEvent)mediaTrack.getEvents().get(i)).setPacketOffset(offset);
						// to this event set previous flag
						((WaveExtensibleInfoEvent)mediaTrack.getEvents().get(j)).setPreviousFlag((byte)1);
						break;
					}
				}
				offset += nextEvent.getBytes(0).length;
			 }
		 }
		}

		// end the track with the loop jump at the ringtone's end, or with end of track where the
		// last sample ends
		SampleHeader lastHeader = (SampleHeader)truncatedPolyRingtone.getPcmScore().getSampleHeaders().get(truncatedPolyRingtone.getPcmScore().getSampleHeaders().size() - 1);
		if(hasJumps) {
			mediaTrack.addJumpObject(numberOfJumps, endTime);
		}
		else {
			mediaTrack.getEvents().add(new EndOfTrackEvent(lastHeader.getOffset() + lastHeader.getGateTime()));
		}
	}
	
	
	private Vector importSamplesQCELPEncoding(Wave wave, int channelNumber, int waveMode, /*ticks*/int packetLength, 
			/*ticks*/int gateTime, int offset) {
		
		// Number of 35-byte QCELP packets that cover the gate time, with 25 packets per
		// packetLength. Example: packetLength 480 and gateTime 960 give 960 / 19.2 = 50 packets,
		// which is 1750 bytes.
		int waveSize = (int)Math.ceil((double)gateTime / ((double)packetLength / NUMBER_AUDIO_PACKETS_HALF_SECOND));
		Vector cmxExtensibleInfoEvents = new Vector();
		// QCP_FIXED_FULL_RATE_AUDIO_PACKET_SIZE means one audio packet of data
		boolean stopAdded = false;
		int time = 0;
		byte [] QCELPEncodedWave = new byte[0];
		// Wave mode 2 carries no audio. The buffer stays empty, the loop is skipped, and a single
		// event with empty data is produced.
		if(waveMode != 2) {
			byte [] QCELPData = getDataUsingQCELP13kEncoder(wave);
			int bufferLength = waveSize * QCP_FIXED_FULL_RATE_AUDIO_PACKET_SIZE;
			QCELPEncodedWave = new byte[bufferLength];
			// If the encoder gives fewer bytes than the gate time needs, only those bytes are
			// used.
			if(bufferLength > QCELPData.length) {
				QCELPEncodedWave = new byte[QCELPData.length];
			}
			System.arraycopy(QCELPData, 0, QCELPEncodedWave, 0, QCELPEncodedWave.length);
		}
		// for one cmx packet - half second packet length
		int offsetPoint = 0;
		// The comparison is strict, so the tail event gets the last 1 to 875 bytes of a buffer that
		// is not empty. A buffer of exactly 875 bytes therefore goes into the tail event.
		for(offsetPoint = 0; offsetPoint + HALF_SECOND_AUDIO_PACKET < QCELPEncodedWave.length; offsetPoint += HALF_SECOND_AUDIO_PACKET) {
			byte [] rawData = new byte[HALF_SECOND_AUDIO_PACKET];
			System.arraycopy(QCELPEncodedWave, offsetPoint, rawData, 0, rawData.length);
			// The channel number is split into two bytes. Example: 203 becomes 2 and 3.
			WaveExtensibleInfoEvent ev = new WaveExtensibleInfoEvent((byte)(channelNumber / 100), (byte)(channelNumber % 100), 
					(byte)waveMode, (byte)4, 
					0, /*offset for index 0, here is not neaded because each cmx packet is handly separately*/
					(byte)0, 
					(byte)0xFF, /*OpenMCSourceId value for applyed to all open mc agent*/ 
					-1, /*ConnectionID no used with OpenMCSourceId*/
					rawData);
			if (!stopAdded) {
				cmxExtensibleInfoEvents.add(new EventEnvelope(ev, offset+time));
				if(waveMode == 2) {
					stopAdded = true;
				}
			}
			// update time according to bpm
			gateTime -= packetLength;
			// Time moves on by a whole packet while more than one packet of gate time is left.
			// Otherwise it moves on by the remainder.
			if(gateTime > packetLength) time += packetLength;
			else time += gateTime;
		}
		byte [] rawData = new byte[QCELPEncodedWave.length - offsetPoint];
		System.arraycopy(QCELPEncodedWave, offsetPoint, rawData, 0, rawData.length);
		WaveExtensibleInfoEvent ev = new WaveExtensibleInfoEvent((byte)(channelNumber / 100), (byte)(channelNumber % 100), 
				(byte)waveMode, (byte)4, 
				0, /*offset for index 0, here is not neaded because each cmx packet is handly separately*/
				(byte)0, 
				(byte)0xFF, /*OpenMCSourceId value for applyed to all open mc agent*/ 
				-1, /*ConnectionID no used with OpenMCSourceId*/
				rawData);
		if (!stopAdded)
			cmxExtensibleInfoEvents.add(new EventEnvelope(ev, offset+time));
		
		return cmxExtensibleInfoEvents;
	}
	
	/**
	 * Splits the wave of one sample header into packet events
	 */
	private Vector importSamples(Wave wave, Options options, SampleHeader header, 
			/*ticks*/int packetLength, Hashtable sampleHeaderChannelMap, boolean isSampleProcessed, int tempo, int ppqn) {

		// for cmx file calculate number of packets - for 0.5 second, ! this packet can't be lead because according of
		// specification, timing in packet can be missed (e.g. cmx can contain packet for 0.4 sec. and other 0.6 sec.)
		Vector cmxExtensibleInfoEvents = new Vector();
		// The key must match the one built in createSampleHeadersTable, and its value must be a
		// decimal string. Otherwise parseInt throws NumberFormatException.
		int channelNumber = Integer.parseInt((String)sampleHeaderChannelMap.get(header.getDataId() + "#" + header.getGateTime()));
		// Mode 2 is used for a header whose sample was already handled earlier in the sorted list.
		int waveMode = isSampleProcessed ? 2 : 1;
		int duration = header.getGateTime();
		int offset = 0;
		boolean stopAdded = false;
		int time = 0;
		// divide sample to packets - announcement of packet length can be changed from part to part

		int splitSize  = wave.getSamplingRate() / 2;
		if(options.checked(" QCELP-13K") || options.checked(" CMX2X")) {
			return importSamplesQCELPEncoding(wave, channelNumber, waveMode, packetLength, duration, header.getOffset());
		} else if (options.checked(" IMA-ADPCM") && !options.checked(" CMX2X")) {
			int adpcmBlock = 256;  // 512 for 32kHz
			if (wave.getSamplingRate() == 32000) {
				adpcmBlock = 512;
			}
			// The split is the largest multiple of 2*(block-4)+1 samples that fits in half a
			// second. Example: 16000 Hz with block 256 gives 505 * 15 = 7575 samples.
			splitSize = ((int) Math.floor((0.5 * wave.getSamplingRate()) / (2*(adpcmBlock-4) + 1))) * (2*(adpcmBlock-4) + 1);
			// prepare new time of split
			packetLength = RingtoneUtils.getTicksFromMicroseconds((int) (1000000*((long)splitSize)/wave.getSamplingRate()), tempo, ppqn);
		}
		while(duration > packetLength) {
			Wave samplePart = null;
			// Stops before a split would run past the samples. The duration that is left goes to
			// the tail packet.
			if(offset + splitSize >= wave.getChannel(0).getSamples().length) break;
			samplePart = (Wave)wave.clone();
			int [] samples = new int[splitSize];
			System.arraycopy(wave.getChannel(0).getSamples(), offset, samples, 0, splitSize);
			samplePart.getChannel(0).setSamples(samples);
			offset += splitSize;
			WaveExtensibleInfoEvent ev = getWaveEvent(samplePart, header, options, waveMode, channelNumber, time);
			if (!stopAdded) {
				cmxExtensibleInfoEvents.add(new EventEnvelope(ev, header.getOffset() + time));
				if(waveMode == 2) {
					stopAdded = true;
				}
			}
			// update time according to bpm
			duration -= packetLength;
			if(duration > packetLength) time += packetLength;
			else time += duration;
		}

		// add stop packet
		splitSize = (int)((RingtoneUtils.getMicrosecondsFromTicks(duration, tempo, ppqn) * wave.getSamplingRate())/1000000);
		Wave samplePart = (Wave)wave.clone();
		int [] samples = new int[splitSize];
		// When fewer samples remain than needed, only those are copied and the rest of the array
		// stays zero, which is silence.
		if(offset + splitSize > wave.getChannel(0).getSamples().length) {
			System.arraycopy(wave.getChannel(0).getSamples(), offset, samples, 0, wave.getChannel(0).getSamples().length - offset);
		}
		else {
			System.arraycopy(wave.getChannel(0).getSamples(), offset, samples, 0, splitSize);
		}
		samplePart.getChannel(0).setSamples(samples);

		WaveExtensibleInfoEvent ev = getWaveEvent(samplePart, header, options, waveMode, channelNumber, time);
		if (!stopAdded)
			cmxExtensibleInfoEvents.add(new EventEnvelope(ev, header.getOffset() + time));

		return cmxExtensibleInfoEvents;
	}
	
	/**
	 * Resamples the wave to a sampling rate usable for CMX IMA-ADPCM (8, 16 or 32 kHz).
	 * A rate selected in the options takes precedence.
	 */
	public Wave prepareWave(Wave wave, Options options) {
		// take the rate selected in the options, if any
		int[] adpcmWaveRate = options.getCheckedOptions(RingtoneConstants.CMX_ADPCM_FREQUENCY_OPTIONS);
		int sampleRate = 0;
		if(adpcmWaveRate.length > 0) {
			// When several rates are checked, the first one is used.
			sampleRate = RingtoneConstants.getFrequencyValue(RingtoneConstants.CMX_ADPCM_FREQUENCY_OPTIONS[adpcmWaveRate[0]]);
		}
		// if value for sample rate is found return its
		if((sampleRate == 8000) || (sampleRate == 16000) || (sampleRate == 32000)) {
			return wave.resample(sampleRate);
		}
		// otherwise looking for lower sample rate that 8000
		if(wave.getSamplingRate() < 8000)
			return wave.resample(8000);
			// or the best sample rate for cmx ad pcm
		else if((wave.getSamplingRate() > 8000) && (wave.getSamplingRate() < 16000))
			return wave.resample(16000);
			// or the best sample rate for cmx ad pcm
		else if((wave.getSamplingRate() > 16000) && (wave.getSamplingRate() != 32000))
			return wave.resample(32000);
			// returns current format
		else 
			return wave;
	}
}
