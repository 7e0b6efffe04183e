/*
 * Reads a MOD module's header and patterns into a PolyRingtone, but so far sets only the song
 * name. The note of each pattern cell is printed to standard output. A single position counter
 * walks the layout: a 20-byte title, 31 sample headers of 30 bytes, a song-length byte and one
 * skipped byte, a 128-entry order table, a 4-byte id, then patterns of 1024 bytes. accepts always
 * answers false.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.Note;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.RingtoneParser;
import com.norvitra.rtcreator.TempoNote;

public class MODParser implements RingtoneParser 
{
	public Ringtone parse(byte[] ringtoneBytes) throws RingtoneParseException
	{
		// Inputs shorter than 1000 bytes are rejected before any reading.
		if (ringtoneBytes == null || ringtoneBytes.length < 1000)
		{
			throw new RingtoneParseException("MOD ringtone is too small");
		}
		PolyRingtone result = new PolyRingtone();
		
		try
		{
			int pos = 0;
			
			// The song name is the first 20 bytes with padding trimmed.
			String songName = new String(NumericUtils.partOfArray(ringtoneBytes, pos, 20)).trim();
			
			result.setSongName(songName);
			
			pos += 20;
			
			// Each sample header holds 22 name bytes, 2 length bytes, a fine-tune byte, a volume
			// byte and 2+2 repeat bytes, 30 in all. Reading them moves pos past the header.
			for (int i=0; i<31; i++)
			{
				String name = new String(NumericUtils.partOfArray(ringtoneBytes, pos, 22)).trim();
				
				if (name.startsWith("#"))
				{
					System.out.println("Ignoring sample # " + i);
				}
				
				pos += 22;
				// Two big-endian bytes counting 2-byte words, e.g. 0x01 0x00 gives 512.
				int length = 2*((NumericUtils.getPositiveFromByte(ringtoneBytes[pos]) << 8) + NumericUtils.getPositiveFromByte(ringtoneBytes[pos+1]));
				pos += 2;
				// Keeps the low 4 bits for fine-tune and the low 7 for volume.
				int fineTune = ringtoneBytes[pos++] & 0x0F;
				int volume = ringtoneBytes[pos++] & 0x7F;
				
				int repeatOffset = 2*((NumericUtils.getPositiveFromByte(ringtoneBytes[pos]) << 8) + NumericUtils.getPositiveFromByte(ringtoneBytes[pos+1]));
				pos += 2;
				int repeatLength = 2*((NumericUtils.getPositiveFromByte(ringtoneBytes[pos]) << 8) + NumericUtils.getPositiveFromByte(ringtoneBytes[pos+1]));
				pos += 2;
			}
			// Read as a signed byte; the next byte is skipped.
			int songLength = ringtoneBytes[pos++];
			pos++;
			byte[] patternOrder = NumericUtils.partOfArray(ringtoneBytes, pos, 128);
			pos += 128;
			
			// skip the 4-byte MOD id
			pos += 4;
			
			// Patterns are numbered from zero, so there is one more than the largest entry in the
			// order table.
			int numberOfPatterns = NumericUtils.getMaximum(patternOrder) + 1;
			
			// Each pattern is 256 cells of 4 bytes.
			for (int i=0; i<numberOfPatterns; i++)
			{
				byte[] patternData = NumericUtils.partOfArray(ringtoneBytes, pos, 1024);
				for (int j=0; j<256; j++)
				{
					
					// The high nibble of the sample id stays in bits 4-7 where it sits in byte 0,
					// and the low nibble comes from the top of byte 2. E.g. 0x1A and 0x3C give
					// 0x10 + 3 = 19.
					int sampleIdHigh = (patternData[4*j] & 0xF0);
					
					// 12-bit period from the low nibble of byte 0 and all of byte 1, e.g. 0x01,
					// 0xAC gives 428.
					int notePeriod = ((patternData[4*j] & 0x0F) << 8) + (patternData[4*j+1] & 0xFF);
					
					int sampleIdLow = ((patternData[4*j+2] & 0xF0) >> 4);
					
					int sampleId = sampleIdHigh + sampleIdLow;
					
					// 12 bits from the low nibble of byte 2 and all of byte 3.
					int effectCommand = ((patternData[4*j+2] & 0x0F) << 8) + (patternData[4*j+3] & 0xFF);
					
					// Cells with period 0 are not printed.
					if (notePeriod > 0)
					{
					System.out.println("pattern=" + i + ", sampleId=" + sampleId + ", note=" + parseNote(notePeriod) + ", effectCommand=" + effectCommand);
					}
				}
			
				pos += 1024;
			}

		}
		catch(ArrayIndexOutOfBoundsException ex)
		{
		}
		
		// A read past the end of the input falls into the empty catch, so the ringtone is returned
		// with whatever was set before.
		return result;
	}

	/**
	 * Rate is a constant divided by 2*period; types 0 and 1 use different constants, and any other
	 * type gives 0.0.
	 */
	private static double getSampleRate(int notePeriod, int iMODType) 
	{
		switch(iMODType)
		{
			case 0:
				return (7093789.2/(2*notePeriod));
			case 1:
				return (7159090.5/(2*notePeriod));
		}
		return 0.0;
	}

	// Maps a MOD note period to note and scale
	private static Note parseNote(int notePeriod) 
	{
		// Only exact matches are mapped: 36 periods, twelve notes in each of three scales, with
		// larger periods giving lower notes and scales. E.g. 428 gives note 1, scale 2 and 856
		// gives note 1, scale 1. Any other period returns the TempoNote without a setNote or
		// setScale call.
		Note result = new TempoNote();
		switch(notePeriod)
		{
			case 113:
				{result.setNote(12);result.setScale(3);break;}
			case 120:
				{result.setNote(11);result.setScale(3);break;}
			case 127:
				{result.setNote(10);result.setScale(3);break;}
			case 135:
				{result.setNote(9);result.setScale(3);break;}
			case 143:
				{result.setNote(8);result.setScale(3);break;}
			case 151:
				{result.setNote(7);result.setScale(3);break;}
			case 160:
				{result.setNote(6);result.setScale(3);break;}
			case 170:
				{result.setNote(5);result.setScale(3);break;}
			case 180:
				{result.setNote(4);result.setScale(3);break;}
			case 190:
				{result.setNote(3);result.setScale(3);break;}
			case 202:
				{result.setNote(2);result.setScale(3);break;}
			case 214:
				{result.setNote(1);result.setScale(3);break;}
			case 226:
				{result.setNote(12);result.setScale(2);break;}
			case 240:
				{result.setNote(11);result.setScale(2);break;}
			case 254:
				{result.setNote(10);result.setScale(2);break;}
			case 269:
				{result.setNote(9);result.setScale(2);break;}
			case 285:
				{result.setNote(8);result.setScale(2);break;}
			case 302:
				{result.setNote(7);result.setScale(2);break;}
			case 320:
				{result.setNote(6);result.setScale(2);break;}
			case 339:
				{result.setNote(5);result.setScale(2);break;}
			case 360:
				{result.setNote(4);result.setScale(2);break;}
			case 381:
				{result.setNote(3);result.setScale(2);break;}
			case 404:
				{result.setNote(2);result.setScale(2);break;}
			case 428:
				{result.setNote(1);result.setScale(2);break;}
			case 453:
				{result.setNote(12);result.setScale(1);break;}
			case 480:
				{result.setNote(11);result.setScale(1);break;}
			case 508:
				{result.setNote(10);result.setScale(1);break;}
			case 538:
				{result.setNote(9);result.setScale(1);break;}
			case 570:
				{result.setNote(8);result.setScale(1);break;}
			case 604:
				{result.setNote(7);result.setScale(1);break;}
			case 640:
				{result.setNote(6);result.setScale(1);break;}
			case 678:
				{result.setNote(5);result.setScale(1);break;}
			case 720:
				{result.setNote(4);result.setScale(1);break;}
			case 762:
				{result.setNote(3);result.setScale(1);break;}
			case 808:
				{result.setNote(2);result.setScale(1);break;}
			case 856:
				{result.setNote(1);result.setScale(1);break;}
		}
		return result;
	}

	//MOD signature is not analyzed
	public boolean accepts(byte[] ringtoneBytes) 
	{
		return false;
	}

	public String getFormatInfo(byte[] ringtoneBytes) {
		return null;
	}
}
