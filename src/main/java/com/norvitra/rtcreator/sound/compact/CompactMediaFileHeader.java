/*
 * Builds the header block of a compact media file, leaving the header tag string and the version
 * chunk to subclasses. createHeader needs a contents chunk already in the subchunk list: it reads
 * the content type from that chunk, sets the content type info and the track count, then appends
 * the version, protection, source, note and four extension chunks in that fixed order. getBytes
 * then writes the header fields followed by every subchunk in insertion order, given the byte
 * length of the track data. The subchunk Vector is the state shared by addChunk, the lookups,
 * createHeader and getBytes.
 */
package com.norvitra.rtcreator.sound.compact;

import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileContentsChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileMetaInfoChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileNoteChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileOneByteChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileTwoByteChunk;
import com.norvitra.rtcreator.sound.compact.chunks.CompactMediaFileVersionChunk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class CompactMediaFileHeader {

	private byte contentType;

	private byte contentTypeInfo;

	private Vector subchunks = new Vector();

	private byte numberOfTracks;

	private String fileHeaderString;

	public void setContentType(byte contentType) {
		this.contentType = contentType;
	}

	public void setContentTypeInfo(byte contentTypeInfo) {
		this.contentTypeInfo = contentTypeInfo;
	}

	public void setNumberOfTracks(byte numberOfTracks) {
		this.numberOfTracks = numberOfTracks;
	}

	public void addChunk(CompactMediaFileChunk chunk) {
		this.subchunks.add(chunk);
	}

	public Vector getSubchunks() {
		return this.subchunks;
	}

	/**
	 * Returns the first subchunk whose type string equals chunkType, or null when none matches.
	 */
	public CompactMediaFileChunk findCompactMediaFileChunk(String chunkType) {
		for (int i = 0; i < this.subchunks.size(); i++) {
			CompactMediaFileChunk chunk = (CompactMediaFileChunk) this.subchunks.get(i);
			if (chunk.getType().equals(chunkType))
				return chunk;
		}
		return null;
	}

	/**
	 * Output is the header string, a 4-byte length, a 2-byte length, three single bytes, then the
	 * subchunks in the order they were added. With 20 bytes of subchunks and tracks of 100 bytes, the
	 * int is 125 and the short is 23. Returns null on IOException.
	 */
	public byte[] getBytes(int tracksLength) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			ByteArrayOutputStream subBAOS = new ByteArrayOutputStream();
			for (int i = 0; i < this.subchunks.size(); i++) {
				subBAOS.write(((CompactMediaFileChunk) this.subchunks.get(i)).getBytes());
			}
			// The header string must be set first (createHeader does this) or this throws
			// NullPointerException; it is encoded with the platform default charset.
			dos.write(this.fileHeaderString.getBytes());
			// The int counts everything after itself: the 2-byte short, the three single bytes,
			// the subchunks and the tracks, hence 5; the short counts only the three bytes and the
			// subchunks, hence 3.
			dos.writeInt(5 + subBAOS.toByteArray().length + tracksLength);
			dos.writeShort(3 + subBAOS.toByteArray().length);
			dos.write(this.contentType);
			dos.write(this.contentTypeInfo);
			dos.write(this.numberOfTracks);
			dos.write(subBAOS.toByteArray());
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte getContentType() {
		return this.contentType;
	}

	public void createHeader(Options options, int tracksCount) {
		// Stores the subclass tag string so that getBytes can write it.
		setFileHeaderString(getFileHeaderString());

		// The contents chunk must be added before this call; otherwise the lookup returns null and
		// the next line throws NullPointerException.
		CompactMediaFileContentsChunk contents = (CompactMediaFileContentsChunk) findCompactMediaFileChunk(CompactMediaFile.CONTENTS);

		setContentType(contents.getContentType());

		// Content type 1 gives info 1, and any other type gives 2.
		if (getContentType() == 1) {
			setContentTypeInfo((byte) 1);
		} else {
			setContentTypeInfo((byte) 2);
		}
		// The cast keeps only the low 8 bits, so 300 tracks become 44.
		setNumberOfTracks((byte) tracksCount);

		// A file with no tracks still declares one.
		if (tracksCount == 0) {
			setNumberOfTracks((byte) 1);
		}

		addChunk(createCompactMediaFileVersionChunk(options));

		addChunk(createCompactMediaFileProtectionChunk(""));

		byte source = 0;

		String copyright = "";

		String type = "";

		if (options.checked(" COPYRIGHTED")) {
			copyright = " COPYRIGHTED";
		}
		if (options.checked(" NO-COPYRIGHT")) {
			copyright = " NO-COPYRIGHT";
		}
		if (options.checked(" MOBILE-ORIGINATED")) {
			type = " MOBILE-ORIGINATED";
		}
		if (options.checked(" FROM-DESKTOP")) {
			type = " FROM-DESKTOP";
		}
		if (options.checked(" DOWNLOADED-FROM-NET")) {
			type = " DOWNLOADED-FROM-NET";
		}
		source = getCompactMediaFileSourceValue(copyright, type);

		if (copyright.equals("") && type.equals("")) {
			source = 4;
		}
		addChunk(new CompactMediaFileOneByteChunk(CompactMediaFile.SOURCE, source));

		addChunk(new CompactMediaFileNoteChunk((byte) 1));

		addChunk(new CompactMediaFileTwoByteChunk(CompactMediaFile.EXTENSION_NORMAL, 1));

		addChunk(new CompactMediaFileTwoByteChunk(CompactMediaFile.EXTENSION_A, 0));

		addChunk(new CompactMediaFileTwoByteChunk(CompactMediaFile.EXTENSION_B, 0));

		addChunk(new CompactMediaFileTwoByteChunk(CompactMediaFile.EXTENSION_C, 0));
	}

	public byte getCompactMediaFileSourceValue(String copyright, String type) {
		// from desktop unless another source type is checked, as with no option at all
		int index = 2;
		if (type.equals(" DOWNLOADED-FROM-NET")) {
			index = 0;
		}
		if (type.equals(" MOBILE-ORIGINATED")) {
			index = 1;
		}
		if (type.equals(" FROM-DESKTOP")) {
			index = 2;
		}
		if (copyright.equals(" COPYRIGHTED"))
			return (byte) (index * 2 + 1);
		return (byte) (index * 2);
	}

	public void setFileHeaderString(String fileHeaderString) {
		this.fileHeaderString = fileHeaderString;
	}

	/**
	 * Matches by class rather than by type string and returns the first match, or null.
	 */
	public CompactMediaFileNoteChunk getNoteChunk() {
		for (int i = 0; i < getSubchunks().size(); i++) {
			CompactMediaFileChunk chunk = (CompactMediaFileChunk) getSubchunks().get(i);
			if (chunk instanceof CompactMediaFileNoteChunk)
				return (CompactMediaFileNoteChunk) chunk;
		}
		return null;
	}

	public abstract CompactMediaFileVersionChunk createCompactMediaFileVersionChunk(Options options);

	public CompactMediaFileMetaInfoChunk createCompactMediaFileProtectionChunk(String info) {
		return new CompactMediaFileMetaInfoChunk(CompactMediaFile.PROTECTION, info);
	}

	public CompactMediaFileMetaInfoChunk createCompactMediaFileToolChunk(String info) {
		return new CompactMediaFileMetaInfoChunk(CompactMediaFile.TOOL, info);
	}

	public abstract String getFileHeaderString();
}
