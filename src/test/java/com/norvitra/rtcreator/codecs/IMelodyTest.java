/*
 * Tests reading iMelody text into a MonoRingtone and writing it back under each output option. It
 * also covers the parse rules for notes and commands, and octave and composer carried into other
 * formats. For EMS output the melody is hex-encoded into one or more messages with element
 * headers. setUp writes the sample melody to a temporary file for the tests that open by path, and
 * tearDown deletes it; getBytes decodes hex message lines and countNotes counts notes in a melody.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.common.IOUtils;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneMetaInformation;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.SpecialTimeNote;
import com.norvitra.rtcreator.TempoNote;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import junit.framework.TestCase;

/**
 * iMelody in and out, and EMS messages made from it.
 */
public class IMelodyTest extends TestCase
{
	private static final String CRLF = "\r\n";

	/** Notes, a rest, a tempo, a repeat block, a volume step and a vibration command. */
	private static final String IMY = "BEGIN:IMELODY\r\nVERSION:1.2\r\nFORMAT:CLASS1.0\r\nNAME:Test\r\nBEAT:150\r\n"
		+ "VOLUME:V10\r\nMELODY:*5c2.r3(d3#f3@2)vibeon*4e1V+g2vibeoff\r\nEND:IMELODY\r\n";

	/**
	 * The iMelody options the EMS format uses inside a message; testEms compares this output with
	 * the melody found in the message.
	 */
	private static final String EMS_FORMAT = "IMELODY COMPACT CONSTANT-VOLUME NO-SPECIALS FORBID-SPECIAL-NOTES NO-CRLF";

	private File file;

	protected void setUp() throws Exception
	{
		file = File.createTempFile("imelody", ".imy");
		IOUtils.saveByteArrayContentsToFile(file, IMY.getBytes());
	}

	protected void tearDown()
	{
		file.delete();
	}

	public void testOpenAndWriteBack() throws Exception
	{
		MonoRingtone byContent = (MonoRingtone)Ringtone.openRingtone(file.getPath());
		MonoRingtone byName = (MonoRingtone)Ringtone.openRingtone("IMELODY", file.getPath());
		assertEquals(byContent.getNotes(), byName.getNotes());
		// Eight notes: c2., r3, the repeat block d3 #f3 played twice, e1 and g2.
		assertEquals(8, byContent.getNotes().size());
		assertEquals(150, byContent.getBpm());
		// a quarter lasts 400 ms: vibration from 600 + 200 + 4 * 200 for a half and a quarter
		SpecialTimeNote span = byContent.getVibraPart().getNote(0);
		assertEquals(1600, span.getTime());
		assertEquals(1200, span.getDuration());

		String plain = new String(byContent.getRingtoneBytes("IMELODY"));
		// The writer spells the repeat block out twice, writes the octave before every note, and
		// turns the relative V+ into V11, one step above V10.
		String melody = "*5c2.r3*5d3*5#f3*5d3*5#f3vibeon*4e1V11*4g2vibeoff";
		assertEquals("BEGIN:IMELODY\r\nVERSION:1.2\r\nFORMAT:CLASS1.0\r\nNAME:Test\r\nBEAT:150\r\nVOLUME:V10\r\n"
			+ "MELODY:" + melody + "\r\nEND:IMELODY\r\n", plain);
		// written back, it reads as the same ringtone
		MonoRingtone again = (MonoRingtone)Ringtone.openRingtone(plain.getBytes());
		assertEquals(byContent.getNotes(), again.getNotes());
		assertEquals(1200, again.getVibraPart().getNote(0).getDuration());

		// Each option alters only its part of the plain output: 10 writes version 1.0, and COMPACT
		// drops octave marks equal to the current octave. CONSTANT-VOLUME drops volume steps,
		// NO-SPECIALS drops commands, FORBID-SPECIAL-NOTES drops the dot, and NO-CRLF drops the
		// final line end.
		assertEquals(plain.replace("VERSION:1.2", "VERSION:1.0"), new String(byContent.getRingtoneBytes("IMELODY 10")));
		assertEquals(plain.replace(melody, "*5c2.r3d3#f3d3#f3vibeon*4e1V11g2vibeoff"), new String(byContent.getRingtoneBytes("IMELODY COMPACT")));
		assertEquals(plain.replace("V11", ""), new String(byContent.getRingtoneBytes("IMELODY CONSTANT-VOLUME")));
		assertEquals(plain.replaceAll("vibeo(n|ff)", ""), new String(byContent.getRingtoneBytes("IMELODY NO-SPECIALS")));
		assertEquals(plain.replace("c2.", "c2"), new String(byContent.getRingtoneBytes("IMELODY FORBID-SPECIAL-NOTES")));
		assertEquals(plain.substring(0, plain.length() - 2), new String(byContent.getRingtoneBytes("IMELODY NO-CRLF")));
		// NO-HEADERS keeps BEGIN, BEAT, MELODY and END but drops the VERSION, FORMAT, NAME and
		// VOLUME lines.
		assertEquals(plain.replaceAll("(VERSION|FORMAT|NAME|VOLUME):.*\r\n", ""), new String(byContent.getRingtoneBytes("IMELODY 10 NO-HEADERS")));
		assertEquals(plain.replace("BEAT:150\r\n", ""), new String(byContent.getRingtoneBytes("IMELODY NO-BEAT")));
	}

	/**
	 * Signs before or after the letter, signs that cross an octave, "@0", a command left on and
	 * text that is no iMelody.
	 */
	public void testParseRules()
	{
		MonoRingtone ringtone = (MonoRingtone)Ringtone.openRingtone(("BEGIN:IMELODY\r\nMELODY:ledon&c2#b2c#3*6(e4@0)"
			+ "backonbackoff\r\nEND:IMELODY").getBytes());
		// With no BEAT line the tempo defaults to 120.
		assertEquals(120, ringtone.getBpm());
		// Each row is scale, note and duration. &c falls to note 12 of the scale below, #b rises
		// to note 1 of the scale above, and a sign may also follow the letter. Octave *6 gives
		// scale 7, and the block with @0 is read once.
		int[][] expected = {{4, 12, 2}, {6, 1, 2}, {5, 2, 3}, {7, 5, 4}};
		assertEquals(expected.length, ringtone.getNotes().size());
		for (int i = 0; i < expected.length; i++)
		{
			TempoNote note = (TempoNote)ringtone.getNotes().get(i);
			assertEquals(expected[i][0], note.getScale());
			assertEquals(expected[i][1], note.getNote());
			assertEquals(expected[i][2], note.getDuration());
		}
		// 500 + 500 + 250 + 125 ms
		assertEquals(1375, ringtone.getLedPart().getNote(0).getDuration());
		// backon follows all four notes, so it starts at their total of 1375 ms.
		assertEquals(1375, ringtone.getBacklightPart().getNote(0).getTime());
		try
		{
			// Text without the BEGIN:IMELODY line is rejected.
			new IMelodyParser().parse("MELODY:c2".getBytes());
			fail();
		}
		catch (RingtoneParseException e) {}
	}

	/**
	 * iMelody's octave *4 holds A at 880 Hz, a5 in RTTTL; the composer is kept.
	 */
	public void testOctaveAndComposerInOtherFormats()
	{
		Ringtone ringtone = Ringtone.openRingtone("BEGIN:IMELODY\r\nNAME:Walk\r\nCOMPOSER:Richard Wagner\r\nMELODY:*4a2\r\nEND:IMELODY".getBytes());
		// SCALE-ALWAYS makes RTTTL write the octave on every note, so the last note ends as a5.
		assertTrue(new String(ringtone.getRingtoneBytes("RTTTL SCALE-ALWAYS")).trim().endsWith(":a5"));
		assertEquals("Richard Wagner", ringtone.getMetaInfo().getStringInfo(RingtoneMetaInformation.COMPOSER));
		assertTrue(new String(ringtone.getRingtoneBytes("IMELODY")).contains("NAME:Walk\r\nCOMPOSER:Richard Wagner\r\n"));
	}

	/**
	 * A name too long for one note in a message is shortened, and the melody is sent.
	 */
	public void testEmsShortensLongName()
	{
		Ringtone ringtone = Ringtone.openRingtone("BEGIN:IMELODY\r\nNAME:Ride of the Valkyries (Richard Wagner)\r\nMELODY:c2d2e2f2g2\r\nEND:IMELODY".getBytes());
		// The EMS output is a hex line; getBytes decodes it so the name and melody text can be
		// searched.
		String melody = new String(getBytes(new String(ringtone.getRingtoneBytes("EMS")).trim()));
		assertTrue(melody, melody.contains("NAME:Ride of the Valky") && melody.contains("MELODY:c2"));
	}

	/**
	 * One message is a header with only the sound element: length, 0x0C, length, position 0 and
	 * the iMelody the EMS format makes.
	 */
	public void testEms() throws Exception
	{
		Ringtone ringtone = Ringtone.openRingtone(file.getPath());
		byte[] imelody = ringtone.getRingtoneBytes(EMS_FORMAT);
		String[] messages = new String(ringtone.getRingtoneBytes("EMS NUMBER-OF-MESSAGES=1")).split(CRLF);
		assertEquals(1, messages.length);
		byte[] header = getBytes(messages[0]);
		// A lone message has a 4-byte header: the length after its first byte, element id 0x0C,
		// the element length counting the position byte, and position 0, followed by the melody.
		assertEquals(imelody.length + 4, header.length);
		assertEquals(imelody.length + 3, header[0] & 0xFF);
		assertEquals(0x0C, header[1]);
		assertEquals(imelody.length + 1, header[2] & 0xFF);
		assertEquals(0, header[3]);
		assertEquals(new String(imelody), new String(header, 4, imelody.length));

		imelody = ringtone.getRingtoneBytes(EMS_FORMAT + " NO-HEADERS NO-BEAT");
		// Without headers the output is hex at 2 characters per byte of header plus melody, plus a
		// CRLF: 2 * (length + 4) + 2 = 2 * length + 10.
		assertEquals(2 * imelody.length + 10, ringtone.getRingtoneBytes("EMS NO-HEADERS NO-BEAT").length);
		// the melody fits one message, so three are not needed
		assertEquals(1, new String(ringtone.getRingtoneBytes("EMS NUMBER-OF-MESSAGES=3")).split(CRLF).length);
	}

	/**
	 * A longer melody from another format (SMAF) is cut to what fits the messages asked for, each
	 * message an iMelody of at most 128 bytes with a concatenation element.
	 */
	public void testEmsMessages()
	{
		// 100 notes over three octaves, cycling through all twelve notes, are far more than one
		// message can hold; converting to SMAF and back gives a ringtone from another format.
		MonoRingtone tune = new MonoRingtone();
		tune.setBpm(120);
		for (int i = 0; i < 100; i++)
			tune.getNotes().add(new TempoNote(4 + i % 3, i % 12 + 1, 3, 0, 100));
		Ringtone ringtone = Ringtone.openRingtone(tune.getRingtoneBytes("SMAF"));

		// One message may hold 128 bytes of melody plus its 4-byte header, hence at most 132.
		byte[] one = getBytes(new String(ringtone.getRingtoneBytes("EMS NUMBER-OF-MESSAGES=1 NO-HEADERS NO-BEAT")).trim());
		assertEquals(0x0C, one[1]);
		assertTrue(one.length <= 132);
		int notesInOne = countNotes(new String(one, 4, one.length - 4));

		String[] messages = new String(ringtone.getRingtoneBytes("EMS NUMBER-OF-MESSAGES=3 NO-HEADERS NO-BEAT")).split(CRLF);
		assertEquals(3, messages.length);
		int notes = 0;
		for (int i = 0; i < messages.length; i++)
		{
			// Each concatenated message has its length, element 0x00 carrying the message count 3
			// and this message's number at bytes 4 and 5, then the 0x0C sound element whose melody
			// starts at byte 9.
			byte[] header = getBytes(messages[i]);
			assertEquals(header.length - 1, header[0] & 0xFF);
			assertEquals(0x00, header[1]);
			assertEquals(3, header[4]);
			assertEquals(i + 1, header[5]);
			assertEquals(0x0C, header[6]);
			String melody = new String(header, 9, header.length - 9);
			assertTrue(melody.length() <= 128);
			assertTrue(melody.startsWith("BEGIN:IMELODY\r\nMELODY:") && melody.endsWith("END:IMELODY"));
			notes += countNotes(melody);
		}
		// Three messages carry more than twice the notes of one, yet still fewer than all 100.
		assertTrue(notes > 2 * notesInOne && notes < 100);
	}

	public void testPcmGivesEmptyEms()
	{
		// A 44-byte WAV header for 8000 Hz 16-bit mono plus 200 zero bytes of data; PCM holds no
		// melody, so EMS output is empty.
		ByteBuffer wave = ByteBuffer.allocate(244).order(ByteOrder.LITTLE_ENDIAN);
		wave.put("RIFF".getBytes()).putInt(236).put("WAVEfmt ".getBytes()).putInt(16).putShort((short)1).putShort((short)1)
			.putInt(8000).putInt(16000).putShort((short)2).putShort((short)16).put("data".getBytes()).putInt(200);
		Ringtone ringtone = Ringtone.openRingtone(wave.array());
		assertEquals(0, ringtone.getRingtoneBytes("EMS NUMBER-OF-MESSAGES=3").length);
	}

	/**
	 * main reads its iMelody from the path it names, relative here, and writes 4 messages.
	 */
	public void testEmsConverterMain() throws Exception
	{
		File in = new File("D:/Testing/Ringtones/imelody/walkure.12.imy");
		File out = new File("D:/Testing/4.ems");
		// The test requires that no D: drive exists, so everything written there is its own to
		// delete afterwards.
		assertFalse(new File("D:").exists());
		StringBuffer melody = new StringBuffer();
		// Forty repeats of a four-note phrase make a melody long enough for main to split it into
		// four messages.
		for (int i = 0; i < 40; i++)
			melody.append("*5a3.b4*6c2.r3");
		try
		{
			in.getParentFile().mkdirs();
			IOUtils.saveByteArrayContentsToFile(in, IMY.replaceFirst("MELODY:.*", "MELODY:" + melody).getBytes());
			EmsConverter.main(new String[0]);
			String[] messages = new String(IOUtils.getFileContents(out)).split(CRLF);
			assertEquals(4, messages.length);
			assertEquals(4, getBytes(messages[3])[4]);
		}
		finally
		{
			in.delete();
			out.delete();
			// Deletes the directories made for the input, innermost first; File.delete just
			// returns false for any that are not empty.
			for (File dir = in.getParentFile(); dir != null; dir = dir.getParentFile())
				dir.delete();
		}
	}

	/**
	 * Decodes a hex string two characters per byte; an odd last character is ignored.
	 */
	private static byte[] getBytes(String hex)
	{
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return result;
	}

	private static int countNotes(String melody)
	{
		// Strips octave marks like *5, then every other non-digit, leaving one duration digit per
		// note or rest, provided nothing else in the melody holds digits.
		return melody.replaceAll("\\*[0-9]|[^0-9]", "").length();
	}
}
