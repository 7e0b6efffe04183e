package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Note;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneMetaInformation;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.RingtoneParser;
import com.norvitra.rtcreator.SpecialPart;
import com.norvitra.rtcreator.SpecialTimeNote;
import com.norvitra.rtcreator.TempoNote;

import java.util.Vector;

/**
 * Reads iMelody text (BEGIN:IMELODY ... END:IMELODY) into a MonoRingtone. Repeat blocks are
 * written out in full; the vibration, LED and backlight commands go to the ringtone's special
 * parts, timed in milliseconds from the start.
 */
public class IMelodyParser implements RingtoneParser
{
	/**
	 * Command stems ("vibeon", "vibeoff"...), in the order of getSpecialParts.
	 */
	static final String[] COMMANDS = {"vibe", "led", "back"};

	/**
	 * Duration specifiers: dotted, double dotted and 2/3 length are specials 1, 2 and 3.
	 */
	static final String SPECIFIERS = ".:;";

	private static final String NOTE_NAMES = "cdefgab";
	private static final int[] NOTE_CODES = {1, 3, 5, 6, 8, 10, 12};

	public Ringtone parse(byte[] ringtoneBytes)
	{
		if (!accepts(ringtoneBytes))
		{
			throw new RingtoneParseException("Not an iMelody ringtone");
		}
		MonoRingtone result = new MonoRingtone();
		int bpm = 120;
		int level = 7;
		String melody = "";

		// A line starting with a space or a tab continues the line before it.
		String[] lines = new String(ringtoneBytes).replaceAll("\r?\n[ \t]", "").split("\r\n|\r|\n");
		for (int i = 0; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			if (colon < 0) continue;
			String name = lines[i].substring(0, colon).trim().toUpperCase();
			String value = lines[i].substring(colon + 1).trim();
			if (name.equals("NAME"))
				result.setSongName(value);
			else if (name.equals("COMPOSER"))
				result.getMetaInfo().getMetaInfo().put(RingtoneMetaInformation.COMPOSER, value);
			else if (name.equals("BEAT"))
				bpm = readNumber(value, 0, bpm);
			else if (name.equals("VOLUME"))
				level = readNumber(value, value.toUpperCase().startsWith("V") ? 1 : 0, level);
			else if (name.equals("MELODY"))
				melody = value.toLowerCase();
		}
		result.setBpm(bpm);

		// TempoNotes and command words in playing order
		Vector items = new Vector();
		Vector repeatStarts = new Vector();
		int repeatCount = 1;
		int octave = 4;
		int accidental = 0;
		int pos = 0;
		while (pos < melody.length())
		{
			char c = melody.charAt(pos);
			String command = getCommand(melody, pos);
			if (command != null)
			{
				items.add(command);
				pos += command.length();
			}
			else if (c == 'r' || NOTE_NAMES.indexOf(c) >= 0)
			{
				int note = 0;
				// iMelody has A at 880 Hz in its default octave *4, a Note in scale 5
				int scale = octave + 1;
				pos++;
				if (c != 'r')
				{
					// "c#3" (sign after the letter) is read as well as "#c3"
					if (pos + 1 < melody.length() && "#&".indexOf(melody.charAt(pos)) >= 0 && Character.isDigit(melody.charAt(pos + 1)))
					{
						accidental = melody.charAt(pos++) == '#' ? 1 : -1;
					}
					note = NOTE_CODES[NOTE_NAMES.indexOf(c)] + accidental;
					// "&c" is the b below, "#b" the c above
					if (note < 1) { note += 12; scale--; }
					else if (note > 12) { note -= 12; scale++; }
				}
				accidental = 0;
				int duration = 2;
				if (pos < melody.length() && Character.isDigit(melody.charAt(pos)))
					duration = Math.min(melody.charAt(pos++) - '0', 5);
				int specials = pos < melody.length() ? SPECIFIERS.indexOf(melody.charAt(pos)) + 1 : 0;
				if (specials > 0) pos++;
				items.add(new TempoNote(scale, note, duration, specials, getNoteVolume(level)));
			}
			else if (c == '*')
			{
				// the digits read here and after '@' and 'v' are passed over by the last branch
				octave = readNumber(melody, ++pos, octave);
			}
			else if (c == '#' || c == '&')
			{
				accidental = c == '#' ? 1 : -1;
				pos++;
			}
			else if (c == 'v')
			{
				// "v+", "v-" or "v<level>"
				pos++;
				if (melody.startsWith("+", pos)) { level++; pos++; }
				else if (melody.startsWith("-", pos)) { level--; pos++; }
				else level = readNumber(melody, pos, level);
				level = Math.max(0, Math.min(15, level));
			}
			else if (c == '(')
			{
				repeatStarts.add(new Integer(items.size()));
				pos++;
			}
			else if (c == '@')
			{
				// "@0" repeats for ever; the block is then played once.
				repeatCount = Math.max(1, readNumber(melody, ++pos, 1));
			}
			else if (c == ')' && !repeatStarts.isEmpty())
			{
				int start = ((Integer)repeatStarts.remove(repeatStarts.size() - 1)).intValue();
				int end = items.size();
				for (int i = 1; i < repeatCount; i++)
				{
					for (int j = start; j < end; j++)
					{
						Object item = items.get(j);
						items.add(item instanceof Note ? ((Note)item).clone() : item);
					}
				}
				repeatCount = 1;
				pos++;
			}
			else pos++;
		}

		// notes go to the ringtone, each on-off command pair becomes a SpecialTimeNote
		SpecialPart[] parts = result.getSpecialParts();
		int[] onTimes = {-1, -1, -1};
		double time = 0;
		int volume = getNoteVolume(level);
		for (int i = 0; i < items.size(); i++)
		{
			Object item = items.get(i);
			if (item instanceof TempoNote)
			{
				TempoNote note = (TempoNote)item;
				result.getNotes().add(note);
				volume = note.getVolume();
				time += note.getLength() * 240000.0 / bpm;
				continue;
			}
			String command = (String)item;
			for (int k = 0; k < COMMANDS.length; k++)
			{
				if (command.startsWith(COMMANDS[k]))
				{
					if (command.endsWith("on") && onTimes[k] < 0)
						onTimes[k] = (int)time;
					else if (command.endsWith("off") && onTimes[k] >= 0)
					{
						parts[k].append(new SpecialTimeNote(onTimes[k], (int)time - onTimes[k], volume));
						onTimes[k] = -1;
					}
				}
			}
		}
		// a command left on lasts to the end
		for (int k = 0; k < COMMANDS.length; k++)
		{
			if (onTimes[k] >= 0)
				parts[k].append(new SpecialTimeNote(onTimes[k], (int)time - onTimes[k], volume));
		}
		return result;
	}

	public boolean accepts(byte[] ringtoneBytes)
	{
		return new String(ringtoneBytes, 0, Math.min(ringtoneBytes.length, 100)).trim().toUpperCase().startsWith("BEGIN:IMELODY");
	}

	public String getFormatInfo(byte[] ringtoneBytes)
	{
		return "iMelody";
	}

	/**
	 * Note volume (0..127) of an iMelody volume level (0..15).
	 */
	static int getNoteVolume(int level)
	{
		return Math.round(level * 127 / 15f);
	}

	/**
	 * The command word ("vibeon", "ledoff"...) starting at pos, or null.
	 */
	private static String getCommand(String melody, int pos)
	{
		for (int k = 0; k < COMMANDS.length; k++)
		{
			if (melody.startsWith(COMMANDS[k] + "on", pos)) return COMMANDS[k] + "on";
			if (melody.startsWith(COMMANDS[k] + "off", pos)) return COMMANDS[k] + "off";
		}
		return null;
	}

	/**
	 * The number whose digits start at pos, or defaultValue when there is none.
	 */
	private static int readNumber(String text, int pos, int defaultValue)
	{
		int end = pos;
		while (end < text.length() && Character.isDigit(text.charAt(end))) end++;
		return end == pos ? defaultValue : Integer.parseInt(text.substring(pos, end));
	}
}
