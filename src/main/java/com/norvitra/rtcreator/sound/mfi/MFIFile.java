/*
 * Reads and writes MFi data on top of the shared compact media file model. parse checks four tag
 * bytes and a 4-byte length, then hands the rest to the inherited chunk parser. createFromRingtone
 * builds a new file from a polyphonic ringtone: it trims parts to the option limits and drops
 * empty parts, puts any PCM audio first as an ADPCM track, groups the note parts four per track,
 * then adds a contents chunk and finally builds the header from the finished track count.
 */
package com.norvitra.rtcreator.sound.mfi;

import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.PCMScore;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.Score;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.math.YamahaADPCMCodec;
import com.norvitra.rtcreator.sound.compact.CompactMediaFile;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileContentsChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileTrackChunk;
import com.norvitra.rtcreator.sound.compact.events.ADPCMHeaderEvent;
import com.norvitra.rtcreator.sound.compact.events.AssignEvent;
import com.norvitra.rtcreator.sound.compact.events.EndOfTrackEvent;
import com.norvitra.rtcreator.sound.compact.events.Event;
import com.norvitra.rtcreator.sound.compact.events.PronunciationEvent;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.ByteArrayInputStream;

public class MFIFile extends CompactMediaFile {

	public MFIFile() {}

	public MFIFile(byte[] bytes) throws RingtoneParseException {
		parse(bytes);
	}

	public void parse(byte[] bytes) throws RingtoneParseException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

		// non-short-circuit |= so that all four magic bytes are consumed
		boolean notMFI = false;
		notMFI |= bais.read() != 109;
		notMFI |= bais.read() != 101;
		notMFI |= bais.read() != 108;
		notMFI |= bais.read() != 111;

		if (notMFI) {
			throw new RingtoneParseException("Not MFi file!");
		}

		// Read big-endian; for example, bytes 0, 0, 1, 2 give 258.
		int mfiFileLength = bais.read() * 16777216 + bais.read() * 256 * 256 + bais.read() * 256 + bais.read();

		parseHeaderAndTrackChunks(bais);
	}

	/**
	 * Needs at least 8 bytes from offset. A byte other than 17 at offset + 5 only prints a
	 * warning. The switch tests signed bytes, so -16 is 0xF0. Only -16 followed by 2 builds an
	 * event: an ADPCM header whose type is at offset + 9 and whose data is the extraLength - 5
	 * bytes from offset + 10, so extraLength 105 copies 100 bytes. Every other case returns null.
	 */
	public Event parseExtraEvent(int offset, byte[] data, int extraLength) {
		Event event = null;
		if (offset < 0 || offset > data.length - 8) {
			System.err.println("Invalid MFi extra event");
			return null;
		}
		if (data[(offset + 5)] != 17) {
			System.err.println("Invalid MFi extra event");
		}

		switch (data[(offset + 6)]) {
		case -14:
			if (data[(offset + 7)] == 1) {
			}
			if (data[(offset + 7)] == 4)
				break;
			if (data[(offset + 7)] == 5)
				break;
			break;
		case -15:
			if (data[(offset + 7)] == 32) {
			}
			if (data[(offset + 7)] == 1)
				break;
			break;
		case -16:
			if (data[(offset + 7)] == 1) {
			}
			if (data[(offset + 7)] == 2) {
				int dataLength = extraLength - 5;
				// Keeps the copy of dataLength bytes starting at offset + 10 inside data.
				if (offset > data.length - 10 || dataLength < 0 || dataLength > data.length - (offset + 10)) {
					System.err.println("Invalid MFi extra event");
					break;
				}

				byte type = data[(offset + 9)];

				byte[] adpcmData = new byte[dataLength];

				System.arraycopy(data, offset + 10, adpcmData, 0, adpcmData.length);

				event = new ADPCMHeaderEvent(type, adpcmData);
			}
			break;
		}
		return event;
	}

	public CompactMediaFile createFromRingtone(PolyRingtone ringtone, Options options) {
		CompactMediaFile mediaFile = new MFIFile();
		mediaFile.createHeader();
		CompactMediaFileContentsChunk contentsChunk = new CompactMediaFileContentsChunk();

		// MFI20 caps parts at 16 and MFI3X at 32; when both are checked, the 16 cap already
		// satisfies the second check.
		if (options.checked(" MFI20")) {
			if (ringtone.getScore().getParts().size() > 16) {
				ringtone = ringtone.truncatePolyphonyLevel(16).truncateParts(16);
			}
		}

		if (options.checked(" MFI3X")) {
			if (ringtone.getScore().getParts().size() > 32) {
				ringtone = ringtone.truncatePolyphonyLevel(32).truncateParts(32);
			}
		}

		Score score = ringtone.getScore();

		for (int i = 0; i < score.getParts().size(); i++) {
			if (score.getPart(i).getNotes().isEmpty()) {
				// Stepping i back keeps the part that shifts into index i from being skipped.
				score.getParts().remove(i);
				i--;
			}
		}

		// The PCM track is added before any note track, so prepareScore sees zero or one existing
		// tracks.
		if ((ringtone.getPcmScore() != null) && (ringtone.getPcmScore().getSampleData().size() != 0) && (ringtone.getPcmScore().getSampleHeaders().size() != 0)) {
			CompactMediaFileTrackChunk trackChunk = new CompactMediaFileTrackChunk();
			mediaFile.convertPCMScore(ringtone, trackChunk, options);

			mediaFile.addTrackChunk(trackChunk);
		}

		// Maps the score ppqn to a timebase index and back, so the file uses a timebase from that
		// table.
		int newPPQN = getTimebase(getTimeBaseIndex(score.getPpqn()));

		mediaFile.setPpqn(newPPQN);
		mediaFile.setTempo(score.getTempo());

		prepareScore(score, mediaFile.getTrackChunks().size());

		// Each track carries four parts; for example, 9 parts make 3 tracks starting at parts 0, 4
		// and 8.
		int tracks = (int) Math.ceil(score.getPartsCount() / 4.0D);

		for (int i = 0; i < tracks; i++) {
			CompactMediaFileTrackChunk track = new CompactMediaFileTrackChunk();

			// the loop jumps back at the end of the ringtone, in ticks as CMXFile gives it
			mediaFile.convertParts(score, track, options, i * 4, RingtoneUtils.getTicksFromMicroseconds(ringtone.getDuration() * 1000, score.getTempo(), score.getPpqn()));

			mediaFile.addTrackChunk(track);
		}

		// Only note tracks add the song entry, so a PCM-only file has an empty contents list.
		if (tracks != 0) {
			contentsChunk.getMediaContents().add(CompactMediaFile.CONTENT_SONG);
		}
		int contentLength = 0;

		// Sums the byte length of each name plus one separator between entries; names of 4 and 5
		// bytes give 4 + 1 + 5 = 10.
		for (int i = 0; i < contentsChunk.getMediaContents().size(); i++) {
			contentLength += ((String) contentsChunk.getMediaContents().get(i)).getBytes().length;

			contentLength++;
			if (i == contentsChunk.getMediaContents().size() - 1) {
				contentLength--;
			}
		}
		contentsChunk.setLength(contentLength);

		mediaFile.getHeader().addChunk(contentsChunk);

		// Comes last because it reads the contents chunk and the final track count.
		mediaFile.getHeader().createHeader(options, mediaFile.getTrackChunks().size());
		return mediaFile;
	}

	public void createHeader() {
		setHeader(new MFIFileHeader());
	}

	public PCMScore processPCMScore(PCMScore score) {
		return score;
	}

	public void convertPCMScore(PolyRingtone ringtone, CompactMediaFileTrackChunk track, Options options) {
		PCMRingtone pcmRingtone = RingtoneUtils.getPCMRingtone(ringtone);

		// Reduces the wave to 16-bit mono before resampling and ADPCM encoding.
		pcmRingtone.setWave(pcmRingtone.getWave().changeBitsPerSample(16).changeChannels(1));
		pcmRingtone.setWave(prepareWave(pcmRingtone.getWave()));

		// Only 4000 Hz gives 0; prepareWave leaves either 4000 or 8000 Hz, unless the wave was
		// already below 4000 and was resampled up.
		int samplingInformation = pcmRingtone.getSamplingRate() == 4000 ? 0 : 1;

		byte[] adpcmData = new YamahaADPCMCodec().encode(pcmRingtone.getWave().getChannel(0).getSamples());

		ADPCMHeaderEvent adpcmHeaderEvent = null;
		// Data is cut to its first 65530 bytes.
		if (adpcmData.length > 65530) {
			byte[] truncatedData = new byte[65530];
			System.arraycopy(adpcmData, 0, truncatedData, 0, truncatedData.length);
			adpcmHeaderEvent = new ADPCMHeaderEvent((byte) samplingInformation, truncatedData);
		} else {
			adpcmHeaderEvent = new ADPCMHeaderEvent((byte) samplingInformation, adpcmData);
		}

		adpcmHeaderEvent.setTime(0);

		track.getEvents().add(adpcmHeaderEvent);

		track.getEvents().add(new AssignEvent());

		// Counts two samples per ADPCM byte; for example, 4000 bytes at 8000 Hz give 8000 samples,
		// which is 1,000,000 microseconds.
		int deltaForPCMTrackInMicroseconds = ((int) (adpcmHeaderEvent.getAdpcmData().length * 2 * 1000000L / pcmRingtone.getSamplingRate()));

		int pieceLength = 255;
		int time = 1;

		int pronunciationLength = RingtoneUtils.getTicksFromMicroseconds(deltaForPCMTrackInMicroseconds, ringtone.getScore().getTempo(), ringtone.getScore()
				.getPpqn());

		// Splits the length into pronunciation pieces of at most 255 ticks, with time advancing by
		// pieceLength - 1 each step. For 600 ticks, pieces of 255, 255 and 90 start at 1, 255 and
		// 509, and end-of-track lands at 598.
		for (int i = 0; i < pronunciationLength; i += 255) {
			if (i + 255 > pronunciationLength) {
				pieceLength = pronunciationLength - i;
			}

			PronunciationEvent pronunciationEvent = new PronunciationEvent(pieceLength);

			pronunciationEvent.setTime(time);

			track.getEvents().add(pronunciationEvent);

			time += pieceLength - 1;
		}

		track.getEvents().add(new EndOfTrackEvent(time));
	}

	public Wave prepareWave(Wave wave) {
		// Rates above 4000 other than 8000 go to 8000, and rates below 4000 go to 4000; for
		// example, 44100 becomes 8000 and 2000 becomes 4000.
		if ((wave.getSamplingRate() > 4000) && (wave.getSamplingRate() != 8000)) {
			wave = wave.resample(8000);
		} else if (wave.getSamplingRate() < 4000) {
			wave = wave.resample(4000);
		}

		return wave;
	}
}
