/*
 * Builds EMS text from a note ringtone with EmsCompactSmsMaker, using a fixed compact iMelody
 * format plus the optional header flags. It joins up to the requested number of messages with
 * CRLF. A PCM ringtone gives an empty array, not an error. main converts one file for trying the
 * converter by hand.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConvertException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * EMS generator. Generated EMS messages are in CRLF-separated text format.
 */
public class EmsConverter extends AbstractRingtoneConverter 
{
	/**
	 * The maker gets these fixed flags followed by NO-HEADERS and NO-BEAT when they are checked;
	 * each of those keeps its leading space as a separator.
	 */
	private static final String FORMAT = "IMELODY COMPACT CONSTANT-VOLUME NO-SPECIALS FORBID-SPECIAL-NOTES NO-CRLF";
	
	public byte[] convert(Ringtone ringtone, Options options)
			throws RingtoneConvertException {
		
		if (ringtone instanceof PCMRingtone)
		{
			return new byte[0];
		}
		
		String headers = (options.checked(" NO-HEADERS")? " NO-HEADERS" : "");
		headers += (options.checked(" NO-BEAT")? " NO-BEAT" : "");
		
		
		int numberOfMessages;
		
		if (options.checked(" NUMBER-OF-MESSAGES="))
		{
			// The value must be an integer or NumberFormatException is thrown; zero or less writes
			// no messages.
			numberOfMessages = new Integer(options.get(" NUMBER-OF-MESSAGES="));
		}
		else
		{
			numberOfMessages = 1;
		}
		
		EmsCompactSmsMaker smsMaker = new EmsCompactSmsMaker(ringtone, 
				FORMAT + headers, numberOfMessages);
		
		ByteArrayOutputStream baos;
		byte[] emsData;
		try
		{
			baos = new ByteArrayOutputStream();
			// Writes at most numberOfMessages messages and stops early when the maker returns null.
			// Every message, including the last, ends with CRLF.
			for (int i = 0; i < numberOfMessages; i++)
			{
				emsData = smsMaker.getNextSms();
				if (emsData == null){break;}
				
				baos.write(emsData);
				//CRLF separator
				baos.write(new byte[] {13,10});
			}
			baos.close();
		}
		catch(IOException ex)
		{
			// Any write error ends the conversion with RingtoneConvertException.
			throw new RingtoneConvertException("Error writing EMS");
		}
		
		return baos.toByteArray();
	}
	
	public static void main(String[] args) throws IOException
	{
		Ringtone.openRingtone("IMELODY", 
				"D:/Testing/Ringtones/imelody/walkure.12.imy").
				saveRingtone("EMS NUMBER-OF-MESSAGES=4","D:/Testing/4.ems");
	}
}
