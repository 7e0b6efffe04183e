package com.norvitra.rtcreator.codecs;

import com.norvitra.common.StringUtils;
import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneMetaInformation;
import com.norvitra.rtcreator.SpecialPart;
import com.norvitra.rtcreator.SpecialTimeNote;
import com.norvitra.rtcreator.TempoNote;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Converts a ringtone (MonoRingtone, or the first voice of a PolyRingtone) to iMelody text,
 * version 1.2, or 1.0 with the " 10" option.
 */
public class IMelodyConverter extends AbstractRingtoneConverter
{
	private static final String CRLF = "\r\n";

	private static final String[] NOTE_NAMES = {"c", "#c", "d", "#d", "e", "f", "#f", "g", "#g", "a", "#a", "b"};

	/**
	 * Options: COMPACT writes an octave only where it changes; CONSTANT-VOLUME writes no volume
	 * changes in the melody; NO-SPECIALS leaves out the vibration, LED and backlight commands;
	 * FORBID-SPECIAL-NOTES leaves out the duration specifiers (dotted, double dotted, 2/3);
	 * NO-HEADERS keeps only the BEGIN, BEAT, MELODY and END lines; NO-BEAT leaves out BEAT;
	 * NO-CRLF ends the text without a line break. Any type but mono and poly yields an empty array.
	 */
	public byte[] convert(Ringtone ringtone, Options options)
	{
		MonoRingtone monoRingtone = null;
		if (ringtone instanceof MonoRingtone)
			monoRingtone = (MonoRingtone)ringtone;
		else if (ringtone instanceof PolyRingtone)
			monoRingtone = RingtoneUtils.getMonoRingtone((PolyRingtone)ringtone, 1);
		else
			return new byte[0];

		boolean compact = options.checked(" COMPACT");
		boolean constantVolume = options.checked(" CONSTANT-VOLUME");
		boolean forbidSpecialNotes = options.checked(" FORBID-SPECIAL-NOTES");
		boolean headers = !options.checked(" NO-HEADERS");

		// iMelody beats run from 25 to 900; an unset bpm plays at the default 120
		int bpm = monoRingtone.getBpm() == -1 ? 120 : Math.max(25, Math.min(900, Math.abs(monoRingtone.getBpm())));

		// the volume level of the first note that is no rest is the song's volume
		int level = 7;
		for (Iterator it = monoRingtone.getNotes().iterator(); it.hasNext(); )
		{
			Object note = it.next();
			if (note instanceof TempoNote && ((TempoNote)note).getNote() != 0)
			{
				level = getLevel(((TempoNote)note).getVolume());
				break;
			}
		}

		StringBuffer result = new StringBuffer("BEGIN:IMELODY").append(CRLF);
		if (headers)
		{
			result.append("VERSION:").append(options.checked(" 10") ? "1.0" : "1.2").append(CRLF);
			result.append("FORMAT:CLASS1.0").append(CRLF);
			if (!monoRingtone.getSongName().equals(""))
				result.append("NAME:").append(StringUtils.replaceNonPrintableCharacters(monoRingtone.getSongName())).append(CRLF);
			String composer = monoRingtone.getMetaInfo().getStringInfo(RingtoneMetaInformation.COMPOSER);
			if (composer != null && !composer.equals(""))
				result.append("COMPOSER:").append(StringUtils.replaceNonPrintableCharacters(composer)).append(CRLF);
		}
		if (!options.checked(" NO-BEAT"))
			result.append("BEAT:").append(bpm).append(CRLF);
		if (headers)
			result.append("VOLUME:V").append(level).append(CRLF);
		result.append("MELODY:");

		// command words by time in milliseconds; words of one time are kept in order
		TreeMap commands = new TreeMap();
		if (!options.checked(" NO-SPECIALS"))
		{
			SpecialPart[] parts = monoRingtone.getSpecialParts();
			for (int k = 0; k < parts.length; k++)
			{
				for (int i = 0; i < parts[k].getNotes().size(); i++)
				{
					SpecialTimeNote span = parts[k].getNote(i);
					addCommand(commands, span.getTime(), IMelodyParser.COMMANDS[k] + "on");
					addCommand(commands, span.getTime() + span.getDuration(), IMelodyParser.COMMANDS[k] + "off");
				}
			}
		}

		double time = 0;
		int octave = 4;
		for (Iterator it = monoRingtone.getNotes().iterator(); it.hasNext(); )
		{
			Object object = it.next();
			// special note codes such as 100 and 101 have no iMelody form
			if (!(object instanceof TempoNote) || ((TempoNote)object).getNote() > 12)
				continue;
			TempoNote note = (TempoNote)object;

			// the commands due by the start of the note come before it
			SortedMap due = commands.headMap(new Integer((int)time + 1));
			for (Iterator words = due.values().iterator(); words.hasNext(); )
				result.append(words.next());
			due.clear();

			if (note.getNote() == 0)
				result.append("r");
			else
			{
				if (!constantVolume && getLevel(note.getVolume()) != level)
				{
					level = getLevel(note.getVolume());
					result.append("V").append(level);
				}
				// a Note in scale 5 is in the iMelody octave *4
				int scale = Math.max(0, Math.min(8, note.getScale() - 1));
				if (!compact || scale != octave)
					result.append("*").append(scale);
				octave = scale;
				result.append(NOTE_NAMES[note.getNote() - 1]);
			}
			result.append(note.getDuration());
			if (!forbidSpecialNotes && note.getSpecials() > 0 && note.getSpecials() <= IMelodyParser.SPECIFIERS.length())
				result.append(IMelodyParser.SPECIFIERS.charAt(note.getSpecials() - 1));
			time += note.getLength() * 240000.0 / bpm;
		}
		for (Iterator words = commands.values().iterator(); words.hasNext(); )
			result.append(words.next());

		result.append(CRLF).append("END:IMELODY");
		if (!options.checked(" NO-CRLF"))
			result.append(CRLF);
		return result.toString().getBytes();
	}

	private static void addCommand(TreeMap commands, int time, String word)
	{
		Integer key = new Integer(time);
		commands.put(key, commands.containsKey(key) ? commands.get(key) + word : word);
	}

	/**
	 * iMelody volume level (0..15) of a note volume (0..127).
	 */
	private static int getLevel(int volume)
	{
		return Math.max(0, Math.min(15, Math.round(volume * 15 / 127f)));
	}
}
