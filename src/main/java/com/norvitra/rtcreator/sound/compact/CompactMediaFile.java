/*
 * Reads, writes and converts a compact media file: a header of chunks tagged with four ASCII
 * characters, followed by track chunks whose events are 4-byte (or longer) status messages or 3-
 * or 4-byte note messages, each led by a one-byte delta. parseHeaderAndTrackChunks walks the
 * chunks through addChunk, which stores header chunks and hands track data to addTrackChunk for
 * event decoding. convertToRingtone then unrolls loops, builds a tempo table from track 0, and
 * turns each track into score parts and PCM samples, in that order. For writing, convertParts
 * fills a track chunk from up to four score parts and convert serializes the header and tracks.
 * Subclasses supply the header, top-level parsing, length-prefixed extra events and PCM
 * post-processing.
 */
package com.norvitra.rtcreator.sound.compact;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.PCMScore;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.RingtoneConvertException;
import com.norvitra.rtcreator.RingtoneMetaInformation;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.SampleHeader;
import com.norvitra.rtcreator.Score;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.TimeTable;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;
import com.norvitra.rtcreator.codecs.QCPConverter;
import com.norvitra.rtcreator.codecs.QCPParser;
import com.norvitra.rtcreator.events.GenericEvent;
import com.norvitra.rtcreator.events.TimeEvent;
import com.norvitra.rtcreator.math.IMABlock;
import com.norvitra.rtcreator.math.YamahaADPCMCodec;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileContentsChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileMetaInfoChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileNoteChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileTrackChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileVersionChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileWaveChunk;
import com.norvitra.rtcreator.sound.compact.events.ADPCMHeaderEvent;
import com.norvitra.rtcreator.sound.compact.events.BankChangeEvent;
import com.norvitra.rtcreator.sound.compact.events.EndOfTrackEvent;
import com.norvitra.rtcreator.sound.compact.events.Event;
import com.norvitra.rtcreator.sound.compact.events.EventEnvelope;
import com.norvitra.rtcreator.sound.compact.events.FinePitchBendEvent;
import com.norvitra.rtcreator.sound.compact.events.JumpEvent;
import com.norvitra.rtcreator.sound.compact.events.NOPEvent;
import com.norvitra.rtcreator.sound.compact.events.NoteEvent;
import com.norvitra.rtcreator.sound.compact.events.PanpotEvent;
import com.norvitra.rtcreator.sound.compact.events.PitchBendRangeEvent;
import com.norvitra.rtcreator.sound.compact.events.ProgramChangeEvent;
import com.norvitra.rtcreator.sound.compact.events.TimebaseTempoEvent;
import com.norvitra.rtcreator.sound.compact.events.VolumeEvent;
import com.norvitra.rtcreator.sound.compact.events.WaveExtensibleInfoEvent;
import com.norvitra.rtcreator.sound.spmidi.events.ControllerChangeVoiceEvent;
import com.norvitra.rtcreator.sound.spmidi.events.PitchBendVoiceEvent;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class CompactMediaFile {

	/**
	 * Must be set through createHeader or setHeader before addChunk, addTrackChunk (which reads
	 * its note chunk), setRingtoneMetaInformation or convert run.
	 */
	private CompactMediaFileHeader header;
	/**
	 * Raw Vector of CompactMediaFileTrackChunk; the index is the track number, and track i is
	 * converted to channels 4*i to 4*i+3.
	 */
	private Vector trackChunks = new Vector();
	/**
	 * -1 means not set; convert passes this value and tempo to every track chunk's getBytes.
	 */
	private int ppqn = -1;
	private int tempo = -1;
	/**
	 * Registered parameter number bytes captured from controllers 101 and 100 in
	 * addCompactMediaFileEvent; they persist across calls, so a later controller 6 becomes a pitch
	 * bend range event only once both have been seen as 0.
	 */
	private int registeredParameterNumberMSB = -1;
	private int registeredParameterNumberLSB = -1;
	/**
	 * Records of (tick, coefficient) built from track 0 by createTempoTable and read by
	 * createRingtoneDataFromTrackChunk to rescale event deltas into ticks of the first tempo and
	 * timebase.
	 */
	private TimeTable tempoTable = new TimeTable();
	/**
	 * Incremented once for each track chunk read by addChunk.
	 */
	private int currentTrack = 0;

	/**
	 * Chunk identifiers matched by addChunk; only TRACK carries a 4-byte length, every other chunk
	 * a 2-byte one.
	 */
	public static String TITLE = "titl";
	public static String VERSION = "vers";
	public static String COPYRIGHT = "copy";
	public static String NOTE = "note";
	public static String PROTECTION = "prot";
	public static String DATE = "date";
	public static String CONTENTS = "cnts";
	public static String WAVE = "wave";
	public static String TRACK = "trac";
	public static String SOURCE = "sorc";
	public static String CODE = "code";
	public static String TOOL = "tool";
	public static String EXTENSION_NORMAL = "exsn";
	public static String EXTENSION_A = "exsa";
	public static String EXTENSION_B = "exsb";
	public static String EXTENSION_C = "exsc";

	public static String CONTENT_SONG = "SONG";
	public static String CONTENT_WAVE = "WAVE";

	public CompactMediaFile() {
	}

	public int getPpqn() {
		return this.ppqn;
	}

	public int getTempo() {
		return this.tempo;
	}

	public void setPpqn(int ppqn) {
		this.ppqn = ppqn;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	/**
	 * createLoopTable runs first because it rewrites every track's event list with loop bodies
	 * repeated, and both the tempo table and the per-track conversion must see the unrolled
	 * timing. At least one track chunk must exist, because createTempoTable reads track 0.
	 */
	public PolyRingtone convertToRingtone() {
		PolyRingtone ringtone = new PolyRingtone();
		ringtone.setScore(new Score());
		this.createLoopTable();
		// The tempo table and the score's ppqn and tempo must exist before any track is converted,
		// since sample headers convert durations using them.
		this.createTempoTable(ringtone);

		for  (int i = 0; i < trackChunks.size(); i++) {
			CompactMediaFileTrackChunk trackChunk = (CompactMediaFileTrackChunk) this.trackChunks.get(i);
			if (trackChunk != null)
				this.createRingtoneDataFromTrackChunk(trackChunk, ringtone,i);
		}

		// Runs after every track has added its samples, so the subclass sees the complete PCM
		// score.
		ringtone.setPcmScore(this.processPCMScore(ringtone.getPcmScore()));

		this.setRingtoneMetaInformation(ringtone);

		return ringtone;
	}

	public abstract  PCMScore processPCMScore(PCMScore pcmScore);

	/**
	 * The two arrays are paired by index, so each header chunk type is stored under the meta-info
	 * key at the same position; a chunk type missing from the header is skipped.
	 */
	private void setRingtoneMetaInformation(PolyRingtone ringtone) {

		int i;
		String[] chunkTypes = new String[] {CompactMediaFile.TITLE, CompactMediaFile.DATE, CompactMediaFile.COPYRIGHT, CompactMediaFile.PROTECTION};
		String[] metaInfoKeys = new String[] {RingtoneMetaInformation.TITLE, RingtoneMetaInformation.DATE, RingtoneMetaInformation.COPYRIGHT, RingtoneMetaInformation.PROTECTION};
	   
		for  (i = 0; i < chunkTypes.length; i++) {
			CompactMediaFileMetaInfoChunk chunk = (CompactMediaFileMetaInfoChunk) this.header.findCompactMediaFileChunk(chunkTypes[i]);
			if (chunk != null) {
				ringtone.getMetaInfo().getMetaInfo().put(metaInfoKeys[i], chunk.getMetaInfo());
			}
		}
		
	}

	public abstract void createHeader();

	public abstract CompactMediaFile createFromRingtone(
			PolyRingtone ringtone, 
			Options options);

	public void setHeader(CompactMediaFileHeader header) {
		this.header = header;
	}

	public CompactMediaFileHeader getHeader() {
		return this.header;
	}

	/**
	 * Returns the index of the supported timebase closest to the given one, skipping index 7,
	 * which has no timebase. For example, 100 is 4 away from 96 and 20 away from 120, giving index
	 * 4. The strict comparison keeps the first match on a tie, so 9 (3 from both 6 and 12) gives
	 * index 0.
	 */
	public static int getTimeBaseIndex(int timeBase) {
		int difference = 65535;
		int timebaseIndex = 0;

		int[] indexes = new int[] {0, 1, 2, 3, 4, 5, 6, 8,
				9, 10, 11, 12, 13, 14};
		int[] timebases = new int[] {6, 12, 24, 48, 96, 192, 384, 15,
				30, 60, 120, 240, 480, 960};

		for (int i = 0; i < indexes.length; i++) {
			if (difference > Math.abs(timeBase - timebases[i])) {
				timebaseIndex = indexes[i];
				difference = Math.abs(timeBase - timebases[i]);
			}
		}

		return timebaseIndex;
	}

	/**
	 * Inverse of getTimeBaseIndex: index 7 yields 0, any index of 15 or more yields -1, and a
	 * negative index throws. getTimebase(getTimeBaseIndex(100)) is 96.
	 */
	public static int getTimebase(int index) {
		int[] timebases =  new int[] {6, 12, 24, 48, 96, 192, 384, 0, 15,
				30, 60, 120, 240, 480, 960};

		if (index < timebases.length) {
			return timebases[index];
		} else {
			return -1;
		}
	}

	/**
	 * Track bytes are built first in a separate buffer so the header can be written with the total
	 * length of everything that follows it.
	 */
	public byte[] convert() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		try {
			for (int i = 0; i < this.trackChunks.size(); i++) 
				buffer.write(
						((CompactMediaFileTrackChunk) this.trackChunks.get(i)).getBytes(i, this.ppqn, this.tempo)
						);

			int trackChunkLength = 0;

			// With no tracks, the 12 bytes of the empty track synthesized below still count in the
			// length the header records.
			if (this.trackChunks.size() == 0)
				trackChunkLength = 12;
			
			outputStream.write(this.header.getBytes(
					buffer.toByteArray().length + trackChunkLength));

			outputStream.write(buffer.toByteArray());

			if (this.trackChunks.size() == 0) {
				// Empty track layout: the four TRACK tag bytes, a 4-byte big-endian length of 4
				// set through data[7], then the 4 bytes of an end-of-track event with delta 0.
				byte[] data = new byte[12];

				System.arraycopy(CompactMediaFile.TRACK.getBytes(), 0, data, 0, 4);
				data[7] = 0x04;

				EndOfTrackEvent endTrackEvent = new EndOfTrackEvent();

				System.arraycopy(endTrackEvent.getBytes(0), 0, data, 8, 4);

				outputStream.write(data);
			}

		} catch (IOException ex) {
			// On an IOException the trace is printed and whatever bytes were written so far are
			// returned.
			ex.printStackTrace();
		}

		return outputStream.toByteArray();
	}

	public abstract void parse(byte[] bytes) 
	throws RingtoneParseException;

	/**
	 * Reads a two-byte big-endian header length, skips three more bytes, then consumes chunks
	 * until the bytes available at loop start are used up. Each pass reads a four-character tag,
	 * and addChunk returns the bytes it used after that tag.
	 */
	public void parseHeaderAndTrackChunks(ByteArrayInputStream inputStream) {
		this.createHeader();

		int headerLength = (inputStream.read() * 256) + (inputStream.read());

		inputStream.read();
		inputStream.read();
		inputStream.read();

		int bytesRead = 0;
		int bytesAvailable = 0;

		// read() returns -1 at end of stream, which becomes the character 0xFFFF in the tag; any
		// exception from a chunk, including index errors in track decoding, is rethrown as
		// RingtoneParseException.
		for (bytesAvailable = inputStream.available(), bytesRead = 0; bytesRead < bytesAvailable; ) {
			try {
				String id = "";

				for (int j = 0; j < 4; j++) {
					char character = (char) inputStream.read();
					id = id + character;

					bytesRead++;
				}

				bytesRead += this.addChunk(id, inputStream);
			} catch (Exception ex) {
				throw new RingtoneParseException("Invalid compact media file", ex);
			}
		}
	}

	/**
	 * Reads the chunk length big-endian, 2 bytes for most chunks and 4 for TRACK, then the data.
	 * For example, track length bytes 00 00 01 20 give size 0x120 = 288. Text chunks use the
	 * platform default charset, and chunk types not listed below are read and discarded.
	 */
	public int addChunk(String nameOfChunk, ByteArrayInputStream stream) {
		int size = stream.read() * 256 + stream.read();

		if (nameOfChunk.compareTo(TRACK) == 0)
			size = (size * 256 * 256) + (stream.read() * 256) + stream.read();

		// The length is checked against the remaining bytes before the array is allocated, so a
		// corrupt length fails here instead of reading past the data.
		if (size < 0 || size > stream.available())
			throw new RingtoneParseException("Invalid compact media file chunk length");

		byte[] data = new byte[size];
			stream.read(data, 0, data.length);

		if (nameOfChunk.compareTo(TRACK) == 0) {
			this.addTrackChunk(data);
			this.currentTrack++;
		} else {
			CompactMediaFileChunk chunk = null;

			if (nameOfChunk.compareTo(CompactMediaFile.VERSION) == 0)
				chunk = new CompactMediaFileVersionChunk(new String(data));

			if (nameOfChunk.compareTo(CompactMediaFile.CONTENTS) == 0) {
				String contents = new String(data);
				StringTokenizer tokenizer = new StringTokenizer(contents, ";");
				Vector contentVector = new Vector();

				while (tokenizer.hasMoreTokens())
					contentVector.add(tokenizer.nextToken());

				chunk = new CompactMediaFileContentsChunk(data.length, contentVector);
			}

			if (nameOfChunk.compareTo(CompactMediaFile.NOTE) == 0) {
				if (data.length != 2)
					throw new RingtoneParseException("Invalid compact media file note chunk");

				// Only the second of the two bytes is kept as the note message configuration.
				chunk = new CompactMediaFileNoteChunk(data[1]);
			}

			if (nameOfChunk.compareTo(CompactMediaFile.TITLE) == 0)
				chunk = new CompactMediaFileMetaInfoChunk(CompactMediaFile.TITLE,
						new String(data));

			if (nameOfChunk.compareTo(CompactMediaFile.COPYRIGHT) == 0)
				chunk = new CompactMediaFileMetaInfoChunk(CompactMediaFile.COPYRIGHT,
						new String(data));

			if (nameOfChunk.compareTo(CompactMediaFile.DATE) == 0)
				chunk = new CompactMediaFileMetaInfoChunk(CompactMediaFile.DATE,
						new String(data));

			if (nameOfChunk.compareTo(CompactMediaFile.PROTECTION) == 0)
				chunk = new CompactMediaFileMetaInfoChunk(CompactMediaFile.PROTECTION,
						new String(data));
	
			if (nameOfChunk.compareTo(CompactMediaFile.WAVE) == 0) {
				if (data.length != 1)
					throw new RingtoneParseException("Invalid compact media file wave chunk");

				chunk = new CompactMediaFileWaveChunk(data[0]);
			}

			if (chunk != null)
				this.header.addChunk(chunk);

		}

		// The count excludes the 4-byte tag, which the caller counts itself: a track uses a 4-byte
		// length, other chunks a 2-byte one.
		return nameOfChunk.equals(CompactMediaFile.TRACK) 
				? 4 + size: 2 + size;
	}

	/**
	 * Decodes track event bytes into Event objects with delta times. Each message begins with a
	 * delta byte; a second byte of 0xFF (-1 as a signed byte) marks a status message, anything
	 * else a note. Reading past the array end throws, which parseHeaderAndTrackChunks reports as a
	 * parse error.
	 */
	public void addTrackChunk(byte[] channelData) {
		CompactMediaFileTrackChunk trackChunk = 
				new CompactMediaFileTrackChunk(channelData.length);

		int i = 0;
		int timebase = 0;

		// Deltas of skipped or unknown messages keep accumulating here, so the next event that is
		// kept still carries the full elapsed time.
		for (int deltaSinceLastEvent = 0; i < channelData.length; ) {
			boolean processed = false;
			int delta = channelData[i] & 0xFF;
			Event event = null;
			int partNum = 0;

			if (channelData[i + 1] == -1) {

				// Both sides compare signed bytes, so the test covers status 0xC0 to 0xCE: the low
				// nibble is the timebase index and the next byte the tempo.
				if (channelData[i + 2] >= (byte) 0xC0 && channelData[i + 2] < (byte) 0xCF) {
					int timebaseIndex = channelData[i + 2] & 0x0F;
					int tempo = channelData[i + 3] & 0xFF;

					event = new TimebaseTempoEvent((byte) timebaseIndex, tempo);
					processed = true;
					i += 4;
				} else {
					// A status of 0x7F or less is a fine pitch bend: bits 5 and 6 give the part,
					// and the low 5 bits with the next byte give a 13-bit value. For example, 0x25
					// 0x10 gives part 1 and value (5 << 8) + 0x10 = 1296.
					if (!processed && (channelData[i + 2] &0xFF )<= 0x7F) {
						partNum = (channelData[i + 2] & 0x60) / 32;

						int value = (channelData[i + 3] & 0xFF) + ((channelData[i + 2] & 0x1F) << 8);
						processed = true;
						event = new FinePitchBendEvent(value, partNum);

						i += 4;
					} else {
						switch (channelData[i + 2]) {

						// recognized events that are skipped
						case (byte) 0xB0:
						case (byte) 0xB1:
						case (byte) 0xB3:
						case (byte) 0xBE:
						case (byte) 0xD0:
						case (byte) 0xE4:
						case (byte) 0xE5:
						case (byte) 0xE8:
						case (byte) 0xE9:
						case (byte) 0xEB:
						case (byte) 0xEC:
						case (byte) 0xED:
						case (byte) 0xEE:
							// These events produce no Event object, but their delta still counts
							// toward the next event's time.
							i += 4;
							processed = true;
							break;

						case (byte) 0xD1:
							// Top 2 bits give the point, the next 2 the jump ID, the low 4 the
							// loop count; 0x5F decodes to point 1, ID 1, 15 loops.
							byte point = (byte) ((channelData[i + 3] & 0xC0) >>> 6);
							byte jumpID = (byte) ((channelData[i + 3] & 0x30) / 16);
							byte loop = (byte) (channelData[i + 3] & 0xF);

							event = new JumpEvent(point, jumpID, loop);
							processed = true;
							i += 4;
							break;

						case (byte) 0xDE:
							event = new NOPEvent(channelData[i + 3]);
							i += 4;
							processed = true;
							break;

						case (byte) 0xDF:
							event = new EndOfTrackEvent();
							i += 4;
							processed = true;
							break;

						case (byte) 0xE0:
							// Part in the top two bits and a 6-bit value below, here and in the
							// next four cases: 0x85 is part 2, value 5.
							partNum = (channelData[i + 3] & 0xC0) / 64;
							int progValue = channelData[i + 3] & 0x3F;
							event = new ProgramChangeEvent(partNum, progValue);
							processed = true;
							i += 4;
							break;

						case (byte) 0xE1:
							partNum = (channelData[i + 3] & 0xC0) / 64;

							int bankValue = channelData[i + 3] & 0x3F;
							event = new BankChangeEvent(partNum, bankValue);
							processed = true;
							i += 4;
							break;

						case (byte) 0xE2:
							partNum = (channelData[i + 3] & 0xC0) / 64;

							int volValue = channelData[i + 3] & 0x3F;
							event = new VolumeEvent(partNum, volValue);
							processed = true;
							i += 4;
							break;

						case (byte) 0xE3:
							partNum = (channelData[i + 3] & 0xC0) / 64;

							int panValue = channelData[i + 3] & 0x3F;
							event = new PanpotEvent(partNum, panValue);
							processed = true;
							i += 4;
							break;

						case (byte) 0xE7:
							partNum = (channelData[i + 3] & 0xC0) / 64;
							int pitchValue = channelData[i + 3] & 0x3F;
							event = new PitchBendRangeEvent(pitchValue, 
									partNum);
							processed = true;
							i += 4;
							break;

						case (byte) 0xF0:
						case (byte) 0xFF:
							// events with a length field are handled by the subclass
							int extraLength = (channelData[i + 3] & 0xFF) * 256 + 
									(channelData[i + 4] & 0xFF);

							event = this.parseExtraEvent(i, channelData, extraLength);
							i += extraLength + 5;
							processed = true;
							break;

						case (byte) 0xF1: 
							// The 2-byte big-endian length counts the bytes after the length
							// field; at least 7 are required for the fixed fields read below, and
							// the whole message must fit in the remaining data.
							byte[] lengthBytes = {0, 0, channelData[i + 3], channelData[i + 3 + 1]};

							int length = NumericUtils.getIntValue(lengthBytes);

							if (length < 7 || length > channelData.length - i - 5)
								throw new RingtoneParseException("Invalid compact media file wave event length");

							byte channelByte = channelData[i + 3 + 2];

							// Top 2 bits give the channel and the low 6 bits the ID; 0x45 is
							// channel 1, ID 5. The same split of the next byte gives wave mode and
							// format.
							byte channel = (byte) (((channelByte) & 0xC0) >>> 6);
							byte channelID = (byte) (channelByte & 0x3F);

							byte modeFormatByte = channelData[i + 3 + 3];

							byte waveMode = (byte) (((modeFormatByte) & 0xC0) >>> 6);
							byte waveFormat = (byte) (modeFormatByte & 0x3F);

							lengthBytes[0] = channelData[i + 3 + 4];
							lengthBytes[1] = channelData[i + 3 + 5];
							lengthBytes[2] = channelData[i + 3 + 6];
							lengthBytes[3] = channelData[i + 3 + 7];

							int packetOffset = NumericUtils.getIntValue(lengthBytes);
							byte previousFlag = channelData[i + 3 + 8];
							byte adpcmSamplingRate = -1;
							int adpcmBlockSize = -1;
							byte[] data = null;

							if (waveFormat == 0x05) {
								// ima-adpcm
								adpcmSamplingRate = (byte) (((channelData[i + 3 + 9]) & 0xC0) >>> 6);

								// The byte after the previous flag carries the sampling-rate code
								// in its top two bits and, together with the byte after it, a
								// 12-bit block size.
								lengthBytes = new byte[] {channelData[i + 3 + 9], channelData[i + 3 + 10]};

								adpcmBlockSize = NumericUtils.getIntValue(lengthBytes)  & 0x0FFF;

								if (length < 9)
									throw new RingtoneParseException("Invalid compact media file wave event length");

								// The payload starts 11 bytes after the length field and runs for
								// length-9 bytes, ending exactly at i + 5 + length, where the
								// cursor moves next.
								data = new byte[length - 9];
								System.arraycopy(channelData, i + 3 + 11, data, 0, data.length);
							}

							if (waveFormat == 0x04) {
								// qcelp

								data = new byte[length - 11 + 4];
								// QCELP packets start right after the previous flag; length-7
								// bytes from i+12 also end at i + 5 + length.
								System.arraycopy(channelData, i + 3 + 9, data, 0, data.length);
							}

							if (waveFormat == 0x06) {
								// aac
								System.err.println("AAC packets aren't supported");
							}

							// For AAC or any other format, data stays null and the event carries
							// only the header fields.
							event = new WaveExtensibleInfoEvent(channel, channelID, 
									waveMode, waveFormat, packetOffset, previousFlag, 
									adpcmSamplingRate, adpcmBlockSize, data);
							processed = true;
							i += 5 + length;
							break;

						case (byte) 0xF2:
						case (byte) 0xF3:
						case (byte) 0xF4:
							// Skipped with length + 1 and then 4, i.e. 5 + length bytes in all; a
							// payload length of 10 moves the cursor 15 bytes.
							i += (channelData[i + 3] & 0xFF) * 256 + 
									(channelData[i + 4] & 0xFF) + 1;
							i += 4;
							processed = true;
							break;

						default:
							break;
						}

					}

				}

				// An unrecognized status is reported on standard error and treated as a 4-byte
				// message so decoding can continue.
				if (!processed) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("Time: ");
					buffer.append(timebase);
					buffer.append(" Unknown Event ");

					buffer.append((channelData[i + 2]) & 0xFF);
					buffer.append(" ");
					buffer.append(channelData[i + 3] & 0xFF);

					System.err.println(buffer.toString());
					i += 4;
				}

				deltaSinceLastEvent += delta;

				if (event != null) {
					event.setTime(deltaSinceLastEvent);
					trackChunk.getEvents().add(event);
					deltaSinceLastEvent = 0;
				}
				continue;
			}

			deltaSinceLastEvent += delta;

			// Note message: top two bits of this byte give the part and the low six the key
			// number; the next byte is the gate time.
			int value = channelData[i + 1] & 0xFF;
			int note = value & 0x3F;
			partNum = (value & 0xC0) / 64;

			int gateTime = channelData[i + 2] & 0xFF;
			CompactMediaFileNoteChunk noteChunk = this.getHeader().getNoteChunk();

			// Notes are 3 bytes unless the header has a note chunk whose configuration is 1, in
			// which case a fourth byte holds velocity and octave.
			int noteMessageLength = 3;

			if (noteChunk != null)
				noteMessageLength = noteChunk.getNoteMessageConfig() == 1? 
						4
						: 3;

			byte velocityValue = 0x40;
			byte octaveShift = 0;

			if (noteMessageLength == 4) {
				byte velocityOctaveByte = channelData[i + 3];

				// Top six bits halved give the velocity and the low two bits the octave shift;
				// 0xFE yields velocity 126 and shift 2. Three-byte notes get velocity 0x40 and
				// shift 0.
				velocityValue = (byte) ((velocityOctaveByte & 0xFC) / 2);
				octaveShift = (byte) (velocityOctaveByte & 0x03);

				i += 4;
			} else {
				i += 3;
			}
			NoteEvent noteEvent = new NoteEvent((byte) noteMessageLength, (byte) partNum, (byte) note, gateTime, velocityValue, octaveShift);
			noteEvent.setTime(deltaSinceLastEvent);

			trackChunk.getEvents().add(noteEvent);
			deltaSinceLastEvent = 0;
		}

		this.trackChunks.add(trackChunk);
	}

	/**
	 * Decodes a status 0xF0 or 0xFF message that starts at position and has the given payload
	 * length; a null result drops the event, but its delta still carries forward.
	 */
	public abstract Event parseExtraEvent(int position, byte[] channelData, int length);

	/**
	 * Walks only track 0, accumulating delta times scaled by a coefficient that maps later tempos
	 * and timebases onto the first ones. The first event with a nonzero tempo sets the score tempo
	 * as 60,000,000 divided by the byte value, and adds record (0, 1.0). A later tempo multiplies
	 * the coefficient and records it at the current scaled time; a timebase change alone updates
	 * the coefficient without adding a record.
	 */
	public void createTempoTable(PolyRingtone ringtone) {
		int currentPpqn = -1;
		int currentTempo = -1;

		double tempoCoff = 1;
		double time = 0;

		for  (int i = 0; i < ((CompactMediaFileTrackChunk) this.trackChunks.get(0)).getEvents().size(); i++) {
			Event event = (Event) ((CompactMediaFileTrackChunk) this.trackChunks.get(0)).getEvents().get(i);
			time += event.getTime() * tempoCoff;
			if (event instanceof TimebaseTempoEvent) {
				TimebaseTempoEvent timebaseTempoEvent = (TimebaseTempoEvent) event;

				if (currentPpqn == -1) {
					currentPpqn = CompactMediaFile.getTimebase(timebaseTempoEvent.getTimebase());
					ringtone.getScore().setPpqn(currentPpqn);
				} else {
					// A change from timebase 96 to 48 doubles the coefficient, so each new tick
					// counts as two ticks of the first timebase.
					tempoCoff = tempoCoff * currentPpqn / 
							CompactMediaFile.getTimebase(timebaseTempoEvent.getTimebase());

					currentPpqn = CompactMediaFile.getTimebase(timebaseTempoEvent.getTimebase());
				}

				if (currentTempo == -1 && timebaseTempoEvent.getTempo() != 0) {
					currentTempo = 60000000/ timebaseTempoEvent.getTempo();

					ringtone.getScore().setTempo(currentTempo);
					this.tempoTable.addRecord(0, 1.0);
				} else if (timebaseTempoEvent.getTempo() != 0) {
					// Example: a first tempo of 120 gives 500000; a later tempo of 60 gives 1 *
					// 6E07 / 60 / 500000 = 2, so later deltas count double. A tempo byte of 0 is
					// ignored.
					tempoCoff = tempoCoff * 6E07 / timebaseTempoEvent.getTempo() / currentTempo;

					this.tempoTable.addRecord((int) time, tempoCoff);
					currentTempo = 60000000/ timebaseTempoEvent.getTempo();
				}

			}
		}
	}

	/**
	 * Builds loop spans from the jump events of all tracks, then unrolls them in every track. For
	 * each jump ID 0 to 3, the latest start point (point 0) and end point (point 1) in time order
	 * form a JumpObject with the end point's loop count. Each track's events inside a span are
	 * buffered and, when the span is left, appended loop count + 1 times.
	 */
	public void createLoopTable() {
		Vector loopEventEnvelopes = this.createEnvelopesVector(1);

		this.sortEventEnvelopes(loopEventEnvelopes);

		Vector jumps = new Vector();

		for (int i = 0; i <= 3; i++) {
			EventEnvelope firstLoopEvent = null;
			EventEnvelope lastLoopEvent = null;

			for (int j = 0; j < loopEventEnvelopes.size(); j++) {
				EventEnvelope envelope = (EventEnvelope) loopEventEnvelopes.get(j);

				if (((JumpEvent) envelope.getEvent()).getJumpID() == i) {
					if (((JumpEvent) envelope.getEvent()).getPoint() == 0) {
						firstLoopEvent = new EventEnvelope(envelope.getEvent(), envelope.getTime());
					}

					if (((JumpEvent) envelope.getEvent()).getPoint() == 1) {
						lastLoopEvent = new EventEnvelope(envelope.getEvent(), envelope.getTime());
					}
				}
			}

			if (firstLoopEvent != null && lastLoopEvent != null) {
				JumpObject jump = new JumpObject(((JumpEvent) firstLoopEvent.getEvent()).getJumpID(), 
						((JumpEvent) lastLoopEvent.getEvent()).getNumberOfLoops(), 
						firstLoopEvent.getTime(),
						lastLoopEvent.getTime());

				jumps.add(jump);
			}
		}

		for (int i = 0; i < this.trackChunks.size(); i++) {
			CompactMediaFileTrackChunk trackChunk = (CompactMediaFileTrackChunk) this.trackChunks.get(i);
			Vector events = new Vector();

			int cumulativeTime = 0;
			int lastJumpIndex = -1;
			Vector buffer = new Vector();

			for (int j = 0; j < trackChunk.getEvents().size(); j++) {
				Event event = (Event) trackChunk.getEvents().get(j);
				cumulativeTime += event.getTime();

				// Spans include both their start and end time, so an event exactly at the end time
				// is still buffered.
				int jumpIndex = this.getIndexJumpObject(jumps, cumulativeTime);

				if (jumpIndex != -1) {
					lastJumpIndex = jumpIndex;
				}

				if (jumpIndex != -1) {

					// A buffered note that would sound past the loop end is shortened to end
					// there: a note at 90 with gate 20 in a loop ending at 100 gets gate 10.
					if (event instanceof NoteEvent && cumulativeTime + ((NoteEvent) event).getGateTime()
							 > ((JumpObject) jumps.get(lastJumpIndex)).getEndTime()) {
						((NoteEvent) event).setGateTime( 
								((JumpObject) jumps.get(lastJumpIndex)).getEndTime() - cumulativeTime);
					}
					
					
					buffer.add(event);
				} else {
					if (jumps.size() > 0  && lastJumpIndex != -1) {
						// The time passed is that of the last buffered event, before the current
						// event's delta is added.
						this.addBuffer(events, buffer, (JumpObject) jumps.get(lastJumpIndex), 
								cumulativeTime - event.getTime());
					}

					// A fresh list is needed because addBuffer may have appended a NOP to the old
					// one; the repeats placed in events are the same event objects, so changing
					// one later changes every copy.
					if (buffer.size() != 0)
						buffer = new Vector();

					events.add(event);
				}
			}

			// A loop still open at the end of the track is flushed with the track's final time.
			if (jumps.size() > 0 && lastJumpIndex != -1) {
				this.addBuffer(events, buffer, (JumpObject) jumps.get(lastJumpIndex), cumulativeTime);
			}
			trackChunk.setEvents(events);
		}
	}

	/**
	 * If the last buffered event lies inside [start, end), a NOP carries the delta up to the loop
	 * end so every repeat lasts exactly the loop length: start 0, end 480 and last event at 400
	 * give a NOP delta of 80. The list is then appended loop count + 1 times, so a count of 2
	 * gives three passes.
	 */
	private void addBuffer(Vector trackEvents, Vector loopEvents, JumpObject jump, int time) {
		if (loopEvents.size() == 0)
			return;
		
		if (jump.getStartTime() <= time && time < jump.getEndTime()) {
			NOPEvent event = new NOPEvent();
			event.setTime(jump.getEndTime() - time);

			loopEvents.add(event);
		}

		for (int j = 0; j <= jump.getLoopCount(); j++) {
			trackEvents.addAll( loopEvents);
		}
	}

	/**
	 * Shell sort in place by ascending time with halving gaps; envelopes with equal times may
	 * change order.
	 */
	private void sortEventEnvelopes(Vector list) {

		for (int gap = list.size() / 2; gap > 0; gap /= 2) {
			for (int i = gap; i < list.size(); i++) {
				for (int j = i - gap; j >= 0 && 
						((EventEnvelope) list.get(j)).getTime() 
						> ((EventEnvelope) list.get(j + gap)).getTime(); 
							j -= gap) {

					EventEnvelope envelope = (EventEnvelope) list.get(j);
					list.set(j, list.get(j + gap));
					list.set(j + gap, envelope);
				}
			}
		}
	}

	/**
	 * Type 0 collects timebase/tempo events and type 1 jump events, each wrapped with its absolute
	 * time. The time restarts at 0 for every track, and any other type yields an empty vector.
	 */
	private Vector createEnvelopesVector(int type) {
		Vector vector = new Vector();
		int cumulativeTime;
		for (int i = 0; i < this.trackChunks.size(); i++) {

			CompactMediaFileTrackChunk trackChunk = (CompactMediaFileTrackChunk) this.trackChunks.get(i);

			if (trackChunk != null) {
				Vector events = trackChunk.getEvents();
				cumulativeTime = 0;

				for (int j = 0; j < events.size(); j++) {
					Event event = (Event) events.get(j);
					cumulativeTime += event.getTime();

					switch (type) {
					case 0:
						if (event instanceof TimebaseTempoEvent) {
							vector.add(new EventEnvelope(event, cumulativeTime));
						}

						break;

					case 1:
						if (event instanceof JumpEvent) {
							vector.add(new EventEnvelope(event, cumulativeTime));
						}

						break;

					}
				}

			}
		}

		return vector;
	}

	/**
	 * Each track holds four parts, mapped to channels 4*itrack to 4*itrack+3. Control events go
	 * straight into part[]; notes are collected in notesPart[] and merged afterwards. The bank
	 * table, volume and first-program-change state are kept per part while events are walked in
	 * order, so a change affects only the events after it.
	 */
	public void createRingtoneDataFromTrackChunk(CompactMediaFileTrackChunk trackChunk, PolyRingtone ringtone, int itrack) {
		int i;

		Part[] part = new Part[4];
		Part[] notesPart = new Part[4];
		int channelsBankTable[] = new int[4]; 
		float[] channelsVolume = new float[] {1, 1, 1, 1};

		int[] channelState = new int[] {-1, -1, -1, -1};

		for (i = 0; i < part.length; i++) {
			part[i] = new Part();
			notesPart[i] = new Part();
			part[i].setChannel(4  * itrack + i);
			part[i].setInstrument(0);
		}

		double timeFromStart = 0;
		int offsetForLoop = 0;

		for (int j = 0; j < trackChunk.getEvents().size(); j++) {
			Event event = (Event) trackChunk.getEvents().get(j);

			// A track holding only an end-of-track event contributes nothing.
			if (event instanceof EndOfTrackEvent && 
					trackChunk.getEvents().size() == 1)
				continue;

			// The coefficient is taken at the time before this delta is added, and also scales the
			// note gate time below.
			double tempoCoefficient = this.tempoTable.getTempoCoefficient((int) timeFromStart);
			timeFromStart += event.getTime() * tempoCoefficient;

			if (event instanceof FinePitchBendEvent) {
				FinePitchBendEvent finePitchBendEvent = (FinePitchBendEvent) event;
				
				PitchBendVoiceEvent pitchBend = new PitchBendVoiceEvent();

				// Doubling stretches the 13-bit fine value onto the 14-bit range of the pitch bend
				// event.
				pitchBend.setValue((short)(finePitchBendEvent.getFinePitchBendValue() * 2));
				pitchBend.setChannel( (short)(itrack * 4 + finePitchBendEvent.getChannel()));

				part[finePitchBendEvent.getChannel()].append(new TimeEvent((int) timeFromStart, pitchBend));
				
			}

			if (event instanceof WaveExtensibleInfoEvent) {
				this.parseWaveExtensibleInfoEvent(ringtone, 
						(WaveExtensibleInfoEvent) event,timeFromStart, offsetForLoop);
			}

			if (event instanceof ADPCMHeaderEvent) {
				this.parseADPCMHeaderEvent(ringtone, (ADPCMHeaderEvent) event, timeFromStart);
			}

			if (event instanceof ProgramChangeEvent) {
				ProgramChangeEvent pce = (ProgramChangeEvent) event;

				// Program 0 while the part's bank is 61 moves the part to channel 9.
				if (pce.getProgramChangeValue() == 0 && channelsBankTable[pce.getChannel()] == 61) {
					part[pce.getChannel()].setChannel(9);
				} 

				// The first program change of a part is emitted, and sets the part's instrument,
				// only if program + 64 * bank is at most 127; for example bank 1 and program 10
				// give 74. The state is marked either way, and later changes are emitted without
				// this check.
				if (channelState[pce.getChannel()] == - 1) {
					if ((pce.getProgramChangeValue() + (64 * channelsBankTable[pce.getChannel()])) <= 127) {
						part[pce.getChannel()].append(new TimeEvent((int) timeFromStart, 
								new com.norvitra.rtcreator.sound.spmidi.events.ProgramChangeEvent((short) (itrack * 4 + pce.getChannel()), 
										(short) (pce.getProgramChangeValue() + 64 * channelsBankTable[pce.getChannel()]))));

						part[pce.getChannel()].setInstrument(pce.getProgramChangeValue() + 
								64 * channelsBankTable[pce.getChannel()]);
					}

					channelState[pce.getChannel()] = 1;
				} else {
					part[pce.getChannel()].append(new TimeEvent((int) timeFromStart,
							new com.norvitra.rtcreator.sound.spmidi.events.ProgramChangeEvent(
									(short) (itrack * 4 + pce.getChannel()),(short) (( pce.getProgramChangeValue()) + 64 * channelsBankTable[pce.getChannel()])
									))
							);
				}
			}

			if (event instanceof BankChangeEvent) {
				BankChangeEvent bce = (BankChangeEvent) event;

				// Bank values are stored less 2, except 0, which stays 0: bank 3 gives 1 and a
				// program offset of 64.
				channelsBankTable[bce.getChannel()] = bce.getBankChangeValue() - 2;

				if (bce.getBankChangeValue() == 0) {
					channelsBankTable[bce.getChannel()] = bce.getBankChangeValue();
				}
			}

			if (event instanceof VolumeEvent) {
				VolumeEvent volumeEvent = (VolumeEvent) event;
				// A 6-bit volume of 63 becomes 63 * 2 / 127 ≈ 0.99; this factor multiplies the
				// velocity of the part's later notes, and parts start at 1.
				channelsVolume[volumeEvent.getChannel()] = 
						(float) volumeEvent.getVolumeValue() * 2 / 127;
			}

			if (event instanceof PanpotEvent) {
				PanpotEvent panpotEvent = (PanpotEvent) event;

				// The 6-bit pan is doubled onto controller 10.
				ControllerChangeVoiceEvent channelControllerEvent = 
						new ControllerChangeVoiceEvent((short) (itrack * 4 + panpotEvent.getChannel()), 
								(short) 10, 
								(short) (panpotEvent.getPanpotValue() * 2));

				part[panpotEvent.getChannel()].append(new TimeEvent((int) timeFromStart, channelControllerEvent));
			}

			if (event instanceof PitchBendRangeEvent) {
				PitchBendRangeEvent pitchBendRangeEvent = (PitchBendRangeEvent) event;

				// The range is written as a registered parameter sequence: controllers 101 and 100
				// set to 0, then data entry controller 6 with the range value.
				part[pitchBendRangeEvent.getChannel()].append(
						new TimeEvent((int) timeFromStart, new ControllerChangeVoiceEvent(
								(short) (itrack * 4  + pitchBendRangeEvent.getChannel()),
								(short) 101,
								(short) 0)
								)
						);

				part[pitchBendRangeEvent.getChannel()].append(
						new TimeEvent((int) timeFromStart, new ControllerChangeVoiceEvent(
								(short) (itrack * 4  + pitchBendRangeEvent.getChannel()),
								(short) 100,
								(short) 0)
								)
						);

				part[pitchBendRangeEvent.getChannel()].append(
						new TimeEvent((int) timeFromStart, new ControllerChangeVoiceEvent(
								(short) (itrack * 4  + pitchBendRangeEvent.getChannel()),
								(short) 6,
								(short) pitchBendRangeEvent.getPitchBendRangeValue())
								)
						);
			}

			if (event instanceof NoteEvent) {
				NoteEvent noteEvent = (NoteEvent) event;

				int note = this.getNote(noteEvent.getKeyNumber(), noteEvent.getOctaveShift());

				// The same volume-scaled velocity is used for note on and note off, and the gate
				// time is rescaled by the current tempo coefficient.
				TimeNote timeNote = new TimeNote(
						(int) timeFromStart, 
						note, 
						(int) (noteEvent.getGateTime() * tempoCoefficient), 
						(int) (noteEvent.getVelocity() * channelsVolume[noteEvent.getChannel()]), 
						(int) (noteEvent.getVelocity() * channelsVolume[noteEvent.getChannel()]));

				notesPart[noteEvent.getChannel()].append(timeNote);
			}

			if (event instanceof JumpEvent && ((JumpEvent) event).getPoint() == 1) {
				// A loop end point records how many samples exist now, so wave mode 2 events later
				// in the track search only samples added after it.
				offsetForLoop = ringtone.getPcmScore().getSampleData().size();
			}
		}	

		// Merges notes on the same key in each part: when a note starts before the previous one on
		// that key ends, the previous note is stretched to the new note's end and the new one is
		// dropped. For example, a note at 0 lasting 100 and another at 50 lasting 100 become one
		// note lasting 150.
		for  (i = 0; i < part.length; i++) {
			Vector notes = notesPart[i].getNotes();
			TimeNote lastNote = null;
			int lastStartTime = 0;
			int lastGateTime = 0;

			TimeNote[] currentNotes = new TimeNote[128 * 2];

			for (int j = 0; j < currentNotes.length; j++)
				currentNotes[j] = null;

			for (int k = 0; k < notes.size(); k++) {

				int index = ((TimeNote) notes.get(k)).getNote() ;

				if (currentNotes[index] == null) {

				  currentNotes[index] = (TimeNote) notes.get(k);
				  part[i].append(currentNotes[index]);

				} else {
	
				  if (currentNotes[index].getTime() + currentNotes[index].getDuration() 
				    > ((TimeNote) notes.get(k)).getTime()) { 

				       int duration = ((TimeNote) notes.get(k)).getTime()   + 
			             ((TimeNote) notes.get(k)).getDuration() - 
			             currentNotes[index].getTime();
				       	
				     currentNotes[index].setDuration(duration);

				   } else {

				     part[i].append(((TimeNote) notes.get(k)));
				     currentNotes[index] = ((TimeNote) notes.get(k));

				   }
				}
			}
		}

		// Parts with an empty note list are not added to the score.
		for  (i = 0; i < part.length; i++) {
			if (!part[i].getNotes().isEmpty())
				ringtone.getScore().append(part[i]);
		}

	}

	/**
	 * Decodes Yamaha ADPCM data into one 16-bit channel. Sampling type 0 maps to 4000 Hz, 1 to
	 * 8000 Hz, and any other value is used as is. The duration in microseconds, 1000000 * samples
	 * / rate, is computed with a long: 8000 samples at 4000 Hz give 2,000,000. It is converted to
	 * ticks with the score tempo and ppqn, and the header points at the sample just added.
	 */
	private void parseADPCMHeaderEvent(PolyRingtone ringtone, ADPCMHeaderEvent adpcmHeaderEvent, double timeFromStart) {
		YamahaADPCMCodec codec = new YamahaADPCMCodec();

		int[] samples = codec.decode(adpcmHeaderEvent.getAdpcmData());
		int samplingRate = adpcmHeaderEvent.getSamplingType();

		switch (samplingRate) {
		case 0:
			samplingRate = 4000;
			break;

		case 1:
			samplingRate = 8000;
			break;
		}

		WaveChannel channel = new WaveChannel(
				samplingRate, 16, samples);
		Wave wave = new Wave(channel);

		int duration = (int) (1000000L * wave.getChannel(0).getSamples().length / wave.getChannel(0).getSamplingRate());

		ringtone.getPcmScore().addSampleData(wave);
		ringtone.getPcmScore().addSampleHeader(new SampleHeader((int) Math.round(timeFromStart),  
				RingtoneUtils.getTicksFromMicroseconds(duration, 
						ringtone.getScore().getTempo(), ringtone.getScore().getPpqn()), ringtone.getPcmScore().getSampleData().size() - 1));
	}

	/**
	 * Maps a 6-bit key plus a 2-bit octave shift to a note number: shift 0 adds 45, 1 adds 56, 2
	 * adds 20, 3 adds 33, so key 15 with shift 0 gives 60. Other shifts leave the key unchanged.
	 */
	private int getNote(int note, int octaveShift) {

		if (octaveShift == 2) 
			note += 20;

		if (octaveShift == 3)
			note += 33;

		if (octaveShift == 0) 
			note += 45;

		if (octaveShift == 1)
			note += 56;

		return note;
	}


	/**
	 * Returns the first jump whose inclusive [start, end] span contains the time, or -1.
	 */
	public int getIndexJumpObject(Vector list, int time) {

		for (int i = 0; i < list.size(); i++) {

			if (((JumpObject) list.get(i)).getStartTime() <= 
					time && ((JumpObject) list.get(i)).getEndTime() >= time) {
				return i;
			}

		}

		return -1;
	}

	/**
	 * Builds a Wave from the event's data and places it in the PCM score at the given time. Wave
	 * modes 0 and 1 add new sample data; mode 2 replays samples already added since offsetForLoop.
	 * Samples are identified by channel * 100 + channel ID, so channel 2 with ID 5 is 205.
	 */
	public void parseWaveExtensibleInfoEvent(PolyRingtone ringtone, WaveExtensibleInfoEvent waveEvent, 
			double timeFromStart, int offsetForLoop) {

		Wave wave = null;

		if (waveEvent.getWaveFormat() == 5) {
			int samplingRate = waveEvent.getADPCMSamplingRate();

			// Codes 0, 1 and 2 map to 8, 16 and 32 kHz; any other code is used as the rate itself.
			switch (samplingRate) {
			case 0:
				samplingRate = 8000;
				break;

			case 1:
				samplingRate = 16000;
				break;

			case 2:
				samplingRate = 32000;
				break;
			}

			int adpcmBlockSize = waveEvent.getADPCMBlockSize();
			// Trailing bytes that do not fill a whole block are ignored, and each block decodes to
			// 2 * (blockSize - 4) + 1 samples: 1024 bytes in 256-byte blocks give 4 blocks of 505,
			// i.e. 2020 samples.
			int framesCount = waveEvent.getWaveData().length / adpcmBlockSize;

			int samples[] = new int[framesCount * (2 * (adpcmBlockSize - 4) + 1)];

			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(waveEvent.getWaveData());
				DataInputStream stream = new DataInputStream(bais);

				for (int k = 0; k < framesCount; k++) {
					IMABlock block = new IMABlock();
					block.read(stream, adpcmBlockSize);

					int[] buffer = block.decode();

					// Each block is copied at k times the decoded block length; on an IOException
					// the remaining samples stay zero.
					System.arraycopy(buffer, 0, samples, k * buffer.length, buffer.length);
				}

				stream.close();
				bais.close();
			} catch (IOException e) {
			}

			WaveChannel channel = new WaveChannel(
					samplingRate, 16, samples);
			wave = new Wave(channel);
		}

		if (waveEvent.getWaveFormat() == 4 && 
				waveEvent.getWaveData().length != 0)
			wave = this.getSamplesFromQCPData(waveEvent.getWaveData());

		if (waveEvent.getWaveFormat() == 6) {
			System.err.println("AAC packets aren't supported");
		}

		switch (waveEvent.getWaveMode()) {
		case 0:
		case 1:
			if (wave != null) {
				int duration = (int) (1000000L * 
						wave.getChannel(0).getSamples().length / wave.getChannel(0).getSamplingRate());

				boolean previousFlag = waveEvent.getPreviousFlag() == 1;
				// previousFlag marks a wave that glueWaves joins onto the sample data before it.
				ringtone.getPcmScore().addSampleData(new CompactMediaFileSampleData(waveEvent.getChannel() * 100 + waveEvent.getChannelID(), wave, previousFlag));
				ringtone.getPcmScore().addSampleHeader(new SampleHeader((int) Math.round(timeFromStart),  
						RingtoneUtils.getTicksFromMicroseconds(duration, 
								ringtone.getScore().getTempo(), ringtone.getScore().getPpqn()), ringtone.getPcmScore().getSampleData().size() - 1));
			} 
			break;

		case 2:
			// Every matching earlier sample gets its own header, and each one after the first is
			// placed right after the previous one's duration in ticks, so the replayed waves play
			// back to back.
			for (int i = offsetForLoop; i < ringtone.getPcmScore().getSampleData().size(); i++) {
				// a wave of an ADPCM header event has no wave ID to repeat
				if (!(ringtone.getPcmScore().getSampleData().get(i) instanceof CompactMediaFileSampleData))
					continue;
				CompactMediaFileSampleData sampleData = (CompactMediaFileSampleData) ringtone.getPcmScore().getSampleData().get(i);

				if (sampleData.getWaveID() == waveEvent.getChannel() * 100 + waveEvent.getChannelID()) {

					int duration = (int) (1000000L * 
							sampleData.getWave().getChannel(0).getSamples().length / sampleData.getWave().getChannel(0).getSamplingRate());

					ringtone.getPcmScore().addSampleHeader(new SampleHeader((int) Math.round(timeFromStart),  
							RingtoneUtils.getTicksFromMicroseconds(duration, 
									ringtone.getScore().getTempo(), ringtone.getScore().getPpqn()), i));	

					timeFromStart += RingtoneUtils.getTicksFromMicroseconds(duration, 
							ringtone.getScore().getTempo(), ringtone.getScore().getPpqn());
				}

			}
			break;
		}
	}

	/**
	 * Wraps raw QCELP packets into a RIFF QLCM container so QCPParser can decode them: the RIFF
	 * tag and size, QLCM, a fmt chunk with a fixed body, a vrat chunk, then the data tag, the
	 * packet length and the packets. riffSize counts every byte after the first 8, hence the array
	 * size of riffSize + 8.
	 */
	public Wave getSamplesFromQCPData(byte[] qcpData) {
		int riffSize = qcpData.length + 186;
		byte[] data = new byte[riffSize + 8];
		int offset = 0;

		byte[] riff = new byte[] {'R', 'I', 'F', 'F'};
		// Sizes are written through revertArray of intToBytes, matching the byte order
		// getDataUsingQCELP13kEncoder reads back.
		byte[] size = NumericUtils.revertArray(NumericUtils.intToBytes(riffSize));

		System.arraycopy(riff, 0, data, offset, riff.length);
		offset += riff.length;

		System.arraycopy(size, 0, data, offset, size.length);
		offset += size.length;

		byte[] qlcm = new byte[] {'Q', 'L', 'C', 'M'};
		System.arraycopy(qlcm, 0, data, offset, qlcm.length);
		offset += qlcm.length;

		byte[] fmt = new byte[] {'f', 'm', 't', ' '};
		System.arraycopy(fmt, 0, data, offset, fmt.length);
		offset += fmt.length;

		byte[] fmtChunkData = new byte[] {-106, 0, 0, 0, 1, 0, 65, 109, 127, 94, 21, -79, -48, 17, -70, -111, 0, -128, 95, -76, -71, 126, 2,
				0, 81, 99, 101, 108, 112, 32, 49, 51, 75, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 63, 56, 35, 0, -96, 0, 64, 31, 16, 0, 4, 0, 0, 0, 3, 1, 7,
				2, 16, 3, 34, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

		System.arraycopy(fmtChunkData, 0, data, offset, fmtChunkData.length);
		offset += fmtChunkData.length;

		byte[] vrat = new byte[] {'v', 'r', 'a', 't'};
		System.arraycopy(vrat, 0, data, offset, vrat.length);
		offset += vrat.length;

		byte[] vratChunkData = new byte[] {8, 0, 0, 0, 1, 0, 0, 0,  50, 0, 0, 0};

		System.arraycopy(vratChunkData, 0, data, offset, vratChunkData.length);
		offset += vratChunkData.length;

		byte[] dataTag = new byte[] {'d', 'a', 't', 'a'};
		System.arraycopy(dataTag, 0, data, offset, dataTag.length);
		offset += dataTag.length;

		System.arraycopy(NumericUtils.revertArray(NumericUtils.intToBytes(qcpData.length)), 0, data, offset, NumericUtils.revertArray(NumericUtils.intToBytes(qcpData.length)).length);
		offset += NumericUtils.revertArray(NumericUtils.intToBytes(qcpData.length)).length;

		for (int i = 0; i < qcpData.length; i++) {
			data[offset++] = qcpData[i];
		} 

		QCPParser parser = new QCPParser();
		PCMRingtone qcpRingtone = (PCMRingtone) parser.parse(data);

		return qcpRingtone.getWave();
	}

	/**
	 * Joins each sample with the following ones that have previousFlag set into one wave,
	 * renumbered from 0, with sampling rate and bit depth taken from the first member. Entries 0
	 * (flag off), 1 (on) and 2 (off) become "0#1#" and "2#". Every entry must be a
	 * CompactMediaFileSampleData, and every member must already have at least one header.
	 */
	public PCMScore glueWaves(PCMScore score) {

		int index = 0;
		List gluedSampleData = new ArrayList();

		List sampleHeaders = new ArrayList();

		for (int i = 0; i < score.getSampleData().size(); ) {
			CompactMediaFileSampleData sampleData = (CompactMediaFileSampleData) score.getSampleData().get(i);
			Vector samples = new Vector();

			samples.add(sampleData.getWave().getChannel(0).getSamples());
			int length = sampleData.getWave().getChannel(0).getSamples().length;

			int k = i + 1;
			// The index list is kept as "i#" tokens so the second pass can look up each member's
			// headers by its old index.
			StringBuffer waveString = new StringBuffer(i + "#");

			while (k < score.getSampleData().size()) {

				CompactMediaFileSampleData nextSampleData = 
						(CompactMediaFileSampleData) score.getSampleData().get(k);

				if (nextSampleData.isPreviousFlag()) {
					samples.add(nextSampleData.getWave().getChannel(0).getSamples());
					length += nextSampleData.getWave().getChannel(0).getSamples().length;

					waveString.append(k + "#");

					k++;
					i++;
				} else {
					break;
				}
			}

			// Continues at the first entry that did not belong to this run.
			i = k;

			WaveChannel channel = new WaveChannel();
			channel.setSamplingRate(sampleData.getWave().getChannel(0).getSamplingRate());
			channel.setBitsPerSample(sampleData.getWave().getChannel(0).getBitsPerSample());
			channel.setSamples(new int[length]);

			int counter = 0;

			for (int j = 0; j < samples.size(); j++) {

				System.arraycopy(samples.get(j), 0, channel.getSamples(), counter, 
						((int[]) samples.get(j)).length);
				counter += ((int[]) samples.get(j)).length;

			}

			CompactMediaFileSampleData gluedData = new CompactMediaFileSampleData(index++, new Wave(channel), false);

			gluedData.setWaveString(waveString.toString());

			gluedSampleData.add(gluedData);
		}

		for (int i = 0; i < gluedSampleData.size(); i++) {
			CompactMediaFileSampleData gluedData = (CompactMediaFileSampleData) gluedSampleData.get(i);

			StringTokenizer tokenizer = new StringTokenizer(gluedData.getWaveString(), "#");
			String element = tokenizer.nextToken();

			Vector waveHeaders = score.getSampleHeadersByWaveID(new Integer(element));
			int[] offsets = new int[waveHeaders.size()];

			// The glued wave gets a header at every offset of its first member's headers, and its
			// gate time is the sum of each member's first header gate time.
			int totalGateTime = ((SampleHeader) waveHeaders.get(0)).getGateTime();

			for  (int j = 0; j < waveHeaders.size(); j++) 
				offsets[j] = ((SampleHeader) waveHeaders.get(j)).getOffset();

			while (tokenizer.hasMoreTokens()) {
				String waveIDString = tokenizer.nextToken();
				waveHeaders = score.getSampleHeadersByWaveID(new Integer(waveIDString));

				totalGateTime += ((SampleHeader) waveHeaders.get(0)).getGateTime();
			}

			for (int j = 0; j < offsets.length; j++) 
				sampleHeaders.add(new SampleHeader(offsets[j], totalGateTime, gluedData.getWaveID()));

		}


		// Orders the rebuilt headers by ascending offset; objects that are not SampleHeader
		// compare as equal.
		Collections.sort(sampleHeaders, new Comparator() {

			@Override
			public int compare(Object object1, Object object2) {
				if ((object1 instanceof SampleHeader) && (object2 instanceof SampleHeader)) {
					return ((SampleHeader) object1).getOffset() - ((SampleHeader) object2).getOffset(); 	
				}

				return 0;
			}
		});

		score.setSampleHeaders(sampleHeaders);
		score.setSampleData(gluedSampleData);

		return score;
	}

	/**
	 * Writes up to four parts, starting at index offset, into one track chunk as channels 0 to 3.
	 * Times are rescaled by coef = nearest supported timebase / score ppqn; ppqn 100 gives 96 /
	 * 100 = 0.96. Gate times are scaled as notes are added, but event times stay in score ticks
	 * until the final loop scales them.
	 */
	public void convertParts(Score score, CompactMediaFileTrackChunk trackChunk, 
			Options options, int offset, int endTime) {

		double coef = 1.0;

		boolean canAddLoopEvents = false;
		// getNumberOfJumps returns -1 without the loop option, so a loop count of 0 or no option
		// both leave loop events out.
		if (this.getNumberOfJumps(options) > 0)   {
			canAddLoopEvents = true;
		} else {
			canAddLoopEvents = false;

		}

		int timebase = CompactMediaFile.getTimebase(CompactMediaFile.getTimeBaseIndex(score.getPpqn()));
		coef = (double) timebase / score.getPpqn();

		Vector parts = score.getParts();

		for (int j = offset; j < parts.size() && j < 
				(offset + 4); j++) {
			Part part = (Part) parts.get(j);

			// add bank change and program change events for the part's instrument
			this.addSpecificEvents(trackChunk, part, j - offset);

			for (int p = 0; p < part.getNotes().size(); p++) {
				this.addNoteEvent(trackChunk, part.getNote(p), j - offset, coef);
			}

			for (int r = 0; r < part.getEvents().size(); r++) {
				this.addCompactMediaFileEvent(trackChunk, 
						(TimeEvent) part.getEvents().get(r), j - offset, options);
			}

		}

		// Sorting is needed because each part's notes and events are appended part by part and
		// then interleaved by time.
		Collections.sort(trackChunk.getEvents());

		if (trackChunk.getEvents().size() != 0) {
			Event lastEvent = (Event) trackChunk.getEvents().lastElement();

			// Only the first track written, while no chunk has been added yet, ends with jump
			// objects; otherwise an end-of-track event is placed at the last event's time. For a
			// final note, the gate is divided by coef to return to score ticks: a note at 1000
			// with gate 48 and coef 0.96 puts the event at 1050, scaled later to 1008.
			if (lastEvent instanceof NoteEvent) {
				if (canAddLoopEvents && this.getTrackChunks().size() == 0) 
					trackChunk.addJumpObject(this.getNumberOfJumps(options), endTime);
				else
					trackChunk.getEvents().add(new EndOfTrackEvent(lastEvent.getTime() + 
							(int) (((NoteEvent) lastEvent).getGateTime() / coef)));

			} else {
				if (canAddLoopEvents && this.getTrackChunks().size() == 0) 
					trackChunk.addJumpObject(this.getNumberOfJumps(options), endTime);
				else
					trackChunk.getEvents().add(new EndOfTrackEvent(lastEvent.getTime()));
			}
		} else {
			if (canAddLoopEvents && this.getTrackChunks().size() == 0) 
				trackChunk.addJumpObject(this.getNumberOfJumps(options), endTime);
			else
				trackChunk.getEvents().add(new EndOfTrackEvent(0));
		}

		ListIterator iterator = trackChunk.getEvents().listIterator(0);

		while (iterator.hasNext()) {
			Event event = (Event) iterator.next();

			event.setTime((int) (event.getTime() * coef));
		}

	}

	/**
	 * Adds bank and program change events at time 0 from the part's instrument; parts with
	 * instrument -1 get neither.
	 */
	private void addSpecificEvents(CompactMediaFileTrackChunk trackChunk, 
			Part part, int channel) {

		int instrument = part.getInstrument();

		if (instrument != -1) {
			trackChunk.getEvents().add(new BankChangeEvent(0, instrument, channel, 
					part.getChannel()));

			trackChunk.getEvents().add(new ProgramChangeEvent(0, instrument, channel, 
					part.getChannel()));
		}

	}

	/**
	 * Gate times must fit one byte, so a note of 256 file ticks or more is split into 255-tick
	 * pieces that start 253 ticks apart and overlap by 2. Timestamps advance in score ticks
	 * through 253 / timeFactor. For example, 600 ticks at factor 1 give gates 255 at t, 255 at
	 * t+253 and 94 at t+506.
	 */
	private void addNoteEvent(CompactMediaFileTrackChunk trackChunk, TimeNote note, int channel, double timeFactor) {
		if (note.getDuration() * timeFactor < 256) {
			NoteEvent event = new NoteEvent((byte) 4, (byte) channel, 
					(byte) note.getNote(), (int) (note.getDuration() * timeFactor), (byte) note.getVelocity());

			event.setTime(note.getTime());
			trackChunk.getEvents().add(event);
		} else {

			int timestamp = note.getTime();
			int noteGate = (int) (note.getDuration() * timeFactor);

			while (noteGate > 255) {
				NoteEvent event = new NoteEvent((byte) 4, (byte) channel, 
						(byte) note.getNote(), 255, (byte) note.getVelocity());

				event.setTime(timestamp);
				trackChunk.getEvents().add(event);

				noteGate -= 253;
				timestamp += (int) (253 / timeFactor);
			}

			NoteEvent event = new NoteEvent((byte) 4, (byte) channel, 
					(byte) note.getNote(), noteGate, (byte) note.getVelocity());

			event.setTime(timestamp);
			trackChunk.getEvents().add(event);
		}
	}

	/**
	 * Translates one score event into track events. Fine pitch bend and pitch bend range are
	 * produced only when neither the " CMX2X" nor the " CMX1X" option is set. Controller 7 becomes
	 * a volume event with its value unchanged, and controller 10 a panpot event with the value
	 * halved from 0–127 to 0–63.
	 */
	public void addCompactMediaFileEvent(CompactMediaFileTrackChunk trackChunk, TimeEvent timeEvent, 
			int channel, Options options) {

		GenericEvent event = timeEvent.getEvent();

		if (!options.checked(" CMX2X") &&
				!options.checked(" CMX1X")&&
				event instanceof PitchBendVoiceEvent
				) {
			FinePitchBendEvent fine = new FinePitchBendEvent(timeEvent.getTime(), 
					((PitchBendVoiceEvent) event).getValue(), channel);
			trackChunk.getEvents().add(fine);
		}

		if (event instanceof ControllerChangeVoiceEvent) {
			short controllerCode = ((ControllerChangeVoiceEvent) event).getControllerNumber();
			short value = ((ControllerChangeVoiceEvent) event).getControllerValue();

			if (controllerCode == 7) {
				VolumeEvent volumeEvent = new VolumeEvent(timeEvent.getTime(), value, channel);
				trackChunk.getEvents().add(volumeEvent);
			}

			if (controllerCode == 10) {
				PanpotEvent panpotEvent = new PanpotEvent(timeEvent.getTime(), value / 2, 
						channel);

				trackChunk.getEvents().add(panpotEvent);
			}
			if (controllerCode == 101) {
				this.registeredParameterNumberMSB = value;
			}

			if (controllerCode == 100) {
				this.registeredParameterNumberLSB = value;
			}

			if (!options.checked(" CMX2X") &&
					!options.checked(" CMX1X")) {
				// Data entry becomes a pitch bend range only after controllers 101 and 100 have
				// both set 0 in earlier calls, since the two fields start at -1.
				if (controllerCode == 6 && 
						this.registeredParameterNumberMSB == 0 && 
						this.registeredParameterNumberLSB  == 0) {
					PitchBendRangeEvent pitchBendRangeEvent = new PitchBendRangeEvent(
							timeEvent.getTime(), value, channel);
					trackChunk.getEvents().add(pitchBendRangeEvent);

				}
			}

		}
	}

	public abstract void convertPCMScore(PolyRingtone ringtone, 
			CompactMediaFileTrackChunk trackChunk, Options options);

	/**
	 * Splits a span into NOP events of 255 ticks, then a final NOP with the remaining ticks if
	 * addRemainder is set. 600 steps give 255, 255 and, with the remainder, 90. 510 steps give one
	 * 255 from the loop and a remainder of 255, because the loop stops once steps is no longer
	 * above 255.
	 */
	public Vector getNOPEvents(int steps, boolean addRemainder) {

		NOPEvent nopEvent;
		Vector nopEvents = new Vector();

		if (steps > 255) {
			while (steps > 255) {
				nopEvent = new NOPEvent((byte) 0);

				nopEvent.setTime(255);

				nopEvents.add(nopEvent);
				steps -= 255;
			}
		}
		if (addRemainder) { 
			nopEvent = new NOPEvent((byte) 0);

			nopEvent.setTime(steps);

			nopEvents.add(nopEvent);
		}

		return nopEvents;
	}

	/**
	 * True when an earlier header in the list, before headerIndex, has the same data ID and gate
	 * time, i.e. the same key createSampleHeadersTable uses.
	 */
	public boolean isSampleHeaderProcessed(final SampleHeader sampleHeader, 
			final List headersList, int headerIndex) {

		for (int j = 0; j < headerIndex; j++) {
			SampleHeader baseSampleHeader = (SampleHeader)headersList.get(j);

			if (baseSampleHeader.getDataId() == sampleHeader.getDataId() && 
					baseSampleHeader.getGateTime() == sampleHeader.getGateTime())
				return true;
		}

		return false;
	}

	/**
	 * Gives each distinct "dataId#gateTime" pair a wave ID of 100 * channel + a per-channel
	 * counter across four channels. Before each header, every channel busy only until this
	 * header's offset or earlier is freed. A new pair takes the first free channel, which stays
	 * busy until offset + gate. Example: data 3, gate 50 at offset 0 gets "0"; data 4, gate 20 at
	 * offset 10 finds channel 0 busy until 50 and gets "100".
	 */
	public Hashtable createSampleHeadersTable(List headers) {
		Hashtable table = new Hashtable();
		boolean[] channels = new boolean[4]; 
		int[] realIDs = new int[4];
		int[] offsets = new int[4];

		for  (int i = 0; i < headers.size(); i++) {
			SampleHeader header = (SampleHeader) headers.get(i);

			for  (int j = 0; j < offsets.length; j++) {
				if (offsets[j] <= header.getOffset()) {
					channels[j] = false;
					offsets[j] = header.getOffset();
				}
			}

			String insIdString = Integer.toString(header.getDataId());
			String keyGateTimeString = Integer.toString(header.getGateTime());

			String key = insIdString + "#" + keyGateTimeString;

			if (!table.containsKey(key)) {

				for (int j = 0; j < channels.length; j++) {
					// If no channel is free the pair gets no entry, and a repeated pair leaves the
					// channel state untouched.
					if (!channels[j]) {
						offsets[j] += header.getGateTime();
						table.put(key, Integer.toString(100 * (j) + realIDs[j]++));

						channels[j] = true;
						break;
					}
				}
			}
		}

		return table;
	}

	public void addTrackChunk(CompactMediaFileTrackChunk trackChunk) {
		this.trackChunks.add(trackChunk);
	}

	public Vector getTrackChunks() {
		return this.trackChunks;
	}


	/**
	 * Encodes the wave to QCP with the " FFR" option, then returns only the data chunk payload.
	 * The bytes are viewed as ISO-8859-1 text so that a character index equals a byte index. The 4
	 * bytes after the tag are read in reversed order as the payload length, and any failed bounds
	 * check returns an empty array after a message on standard error.
	 */
	public byte[] getDataUsingQCELP13kEncoder(Wave wave) {
		QCPConverter converter = new QCPConverter();
		PCMRingtone pcmRingtone = new PCMRingtone();

		pcmRingtone.setWave(wave);
		byte[] data = converter.convert(pcmRingtone, new Options(" FFR"));

		String qcp = new String(data, StandardCharsets.ISO_8859_1); 
		int indexOfData = qcp.indexOf("data");

		if (indexOfData < 0 || indexOfData > data.length) {
			System.err.println("Wrong data after converting specific wave to QCP format data");
			return new byte[0];
		}

		if (indexOfData + 8 > data.length) {
			System.err.println("Invalid data chunk of QCP format data");
			return new byte[0];
		}

		byte[] dataLengthBytes = new byte[4];
		System.arraycopy(data, indexOfData + 4, dataLengthBytes, 0, dataLengthBytes.length);

		int dataVectorLength = NumericUtils.getIntValue(NumericUtils.revertArray(dataLengthBytes));

		if (indexOfData + dataVectorLength + 8 > data.length) {
			System.err.println("Invalid data length value of QCP format data");
			return new byte[0];
		}

		byte[] newData = new byte[dataVectorLength];
		System.arraycopy(data, indexOfData + 8, newData, 0, newData.length);

		return newData;	
	}

	/**
	 * Encodes channel 0 as IMA ADPCM in 256-byte blocks, or 512 at 32 kHz, each holding 505 or
	 * 1017 samples. Samples are zero-padded to whole blocks: 1000 samples give (999 / 505) + 1 = 2
	 * blocks, i.e. 1010 samples. An empty wave still yields one silent block, because -1 / 505 is
	 * 0 in integer division.
	 */
	private byte[] getDataUsingIMAADPCMEncoder(Wave wave) {
		int[] samples = wave.getChannel(0).getSamples();
		int nsamps = samples.length;
		int blockSize= 256;
		if(wave.getSamplingRate()==32000){
			blockSize= 512;
		}

		int samplesPerBlock= 2*(blockSize-4) + 1;
		final int nblocks=(nsamps-1)/samplesPerBlock + 1;
		final int[] paddedSamples=new int[nblocks*samplesPerBlock];

		System.arraycopy(samples, 0, paddedSamples, 0, samples.length);

		for (int i = samples.length; i < paddedSamples.length; i++) {
			paddedSamples[i] = 0;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(out);

		try {
			for(int blk=0;blk<nblocks;blk++){
				IMABlock block = new IMABlock();
				block.encode(paddedSamples,blk*samplesPerBlock,samplesPerBlock);

				block.write(outputStream);
			}
		} catch (IOException e1) {
			throw new RingtoneConvertException("Error writing IMA ADPCM blocks");
		}

		return out.toByteArray();
	}

	/**
	 * Returns an IMA ADPCM wave event only when the " IMA-ADPCM" option is set and " CMX2X" is
	 * not; otherwise null. Mode 2 repeats an earlier wave, so it carries no data. The wave ID is
	 * split back into channel and ID, so 205 gives channel 2, ID 5. The rate code stays 0 except
	 * for 16 and 32 kHz, and 32 kHz uses 512-byte blocks to match the encoder.
	 */
	public WaveExtensibleInfoEvent getWaveEvent(
			Wave wave,
			SampleHeader header,
			Options options,
			int waveMode,
			int waveID,
			int extra
			) {

		byte[] data = new byte[0];
		WaveExtensibleInfoEvent event = null;

		if (options.checked(" IMA-ADPCM") && !options.checked(" CMX2X")) {
			if (waveMode != 2) {
				data = this.getDataUsingIMAADPCMEncoder(wave);
			} 

			int adpcmBlockSize = 256; 

			int adpcmSamplingRate = 0;
			
			if (wave.getSamplingRate() == 16000)
				adpcmSamplingRate = 1;
			
			if (wave.getSamplingRate() == 32000) {
				adpcmSamplingRate = 2;
				adpcmBlockSize = 512;
			}
			
			event = new WaveExtensibleInfoEvent((byte) (waveID / 100), 
					(byte)(waveID % 100), 	
					(byte) waveMode,
					(byte) 5,
					0,
					(byte) 0,
					(byte) adpcmSamplingRate,
					adpcmBlockSize,
					data
					);
		}

		return event;
	}

	/**
	 * If the score has a channel 9 part, rebuilds the part list so that part sits in 1-based slot
	 * 10 (mode 0) or 6 (any other mode); each other part takes the first empty slot outside that
	 * one. For example, three parts in mode 0 give a list of 10 with the channel 9 part at index
	 * 9.
	 */
	public void prepareScore(Score score, int mode) {
		if (score.getChannelPart(9) == null)
			return;

		boolean defaultMode = mode == 0;

		int drumPartNumber = this.getDrumPartNumber(defaultMode);

		Part[]  parts = new Part[this.getActualNumberOfParts(score.getPartsCount(), defaultMode)];
		// Every slot starts with the same Part instance, and getSpecificPartNumber treats a slot
		// as empty when it has channel -1, instrument -1 and no notes.
		Arrays.fill( parts, new Part());

		for (int i = 0 ; i < score.getPartsCount(); i++) {
			Part part = score.getPart(i);

			if (part.getChannel() == 9)
				parts[drumPartNumber - 1] = part;
			else
				parts[this.getSpecificPartNumber(parts, drumPartNumber - 1)] = part;
		}

		score.setParts(new Vector());
		for (int i = 0 ; i < parts.length; i ++) {
			score.getParts().add(parts[i]);
		}

	}

	private int getSpecificPartNumber(Part[] parts, int excludeIndex) {
		for (int i = 0; i < parts.length; i++) {
			Part part = parts[i];

			if (part.getChannel() == -1 && 
					part.getInstrument() == -1 && part.getNotes().size() ==0 &&
					i != excludeIndex) {
				return i;
			}
		}

		return -1;
	}

	private int getDrumPartNumber(boolean defaultMode) {
		return defaultMode ? 
				10 : 6 ;
	}

	/**
	 * The result is the larger of the part count and the drum slot number, so the drum slot always
	 * fits.
	 */
	private int getActualNumberOfParts(int partCount , boolean defaultMode) {
		int drumPartNumber = this.getDrumPartNumber(defaultMode);

		return defaultMode ?
				(drumPartNumber < partCount ? partCount : drumPartNumber)
				: (drumPartNumber < partCount ? partCount : drumPartNumber);
	}

	/**
	 * The option is checked as " LOOP-COUNT" and its value read from the option table under
	 * "LOOP-COUNT". The value is clamped to 0 to 15, the range of the 4-bit loop field decoded
	 * from jump events, so "20" gives 15. A non-numeric value throws NumberFormatException, and -1
	 * means the option is absent.
	 */
	public int getNumberOfJumps(Options options) {
		if (options.checked(" LOOP-COUNT=".replaceAll("=", ""))) {
			int loop = Integer.parseInt((String) options.getOptionTable().get(
					" LOOP-COUNT=".replaceAll("=", "").trim()));

			if (loop < 0)
				loop = 0;

			if (loop > 15) 
				loop = 15;

			return loop;
		}

		return -1;
	}
}
