package com.norvitra.rtcreator.codecs;

import com.norvitra.common.NumericUtils;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Splits a ringtone (MonoRingtone, or the first voice of a PolyRingtone) into EMS messages. Each
 * message is the hex text of an EMS user data header whose user defined sound element (IEI 0x0C)
 * holds a whole iMelody of at most 128 bytes, made in the given format from the next notes.
 * Several messages also carry a concatenation element (IEI 0x00). Notes that do not fit into the
 * number of messages asked for are left out.
 */
public class EmsCompactSmsMaker
{
	private static final int MAX_MELODY_BYTES = 128;

	private Vector messages = new Vector();

	public EmsCompactSmsMaker(Ringtone ringtone, String format, int numberOfMessages)
	{
		MonoRingtone monoRingtone;
		if (ringtone instanceof PolyRingtone)
			monoRingtone = RingtoneUtils.getMonoRingtone((PolyRingtone)ringtone, 1);
		else
			monoRingtone = (MonoRingtone)ringtone;

		// each melody takes as many of the next notes as fit
		Vector melodies = new Vector();
		String name = monoRingtone.getSongName();
		int first = 0;
		while (first < monoRingtone.getNotes().size() && melodies.size() < numberOfMessages)
		{
			byte[] melody = null;
			int last = first;
			while (last < monoRingtone.getNotes().size())
			{
				byte[] longer = getMelody(monoRingtone, name, first, last + 1, format);
				if (longer.length > MAX_MELODY_BYTES) break;
				melody = longer;
				last++;
			}
			// a name too long for the headers and a note is shortened until the note fits
			if (melody == null && !name.equals(""))
			{
				name = name.substring(0, name.length() - 1);
				continue;
			}
			if (melody == null) break;
			melodies.add(melody);
			first = last;
		}

		int count = melodies.size();
		int reference = count > 1 ? Arrays.hashCode((byte[])melodies.get(0)) & 0xFF : 0;
		for (int i = 0; i < count; i++)
		{
			byte[] melody = (byte[])melodies.get(i);
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			// header length, without its own byte
			header.write(melody.length + 3 + (count > 1 ? 5 : 0));
			if (count > 1)
			{
				header.write(0x00);
				header.write(3);
				header.write(reference);
				header.write(count);
				header.write(i + 1);
			}
			header.write(0x0C);
			header.write(melody.length + 1);
			// the sound plays at the start of the text
			header.write(0);
			header.write(melody, 0, melody.length);
			messages.add(NumericUtils.getHexFromBytes(header.toByteArray()).getBytes());
		}
	}

	/**
	 * The next message, or null when no message is left.
	 */
	public byte[] getNextSms()
	{
		return messages.isEmpty() ? null : (byte[])messages.remove(0);
	}

	/**
	 * The notes from first to end (exclusive) as a ringtone named name in the format.
	 */
	private static byte[] getMelody(MonoRingtone monoRingtone, String name, int first, int end, String format)
	{
		MonoRingtone part = new MonoRingtone();
		part.setSongName(name);
		part.setBpm(monoRingtone.getBpm());
		part.getNotes().addAll(monoRingtone.getNotes().subList(first, end));
		return part.getRingtoneBytes(format);
	}
}
