/*
 * Renders one MIDI file to PCM with three different sound bank files and saves each result as
 * WAVE. This is done in four rounds over the same banks: plain paths, paths with the cache prefix,
 * plain paths again, then paths with the refresh prefix. Output names carry the round number (-1
 * to -4), so the renders from each round can be set side by side.
 */
package com.norvitra.rtcreator.test;

import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConstants;
import com.norvitra.rtcreator.RingtoneParseException;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.io.IOException;

public class ExplicitBankTest {
	public static void main(String[] args) throws RingtoneParseException, IOException {
		// Both constants are string prefixes glued directly in front of a bank path, so
		// getPCMRingtone gets the bank choice and this flag in a single string argument.
		String cache = RingtoneConstants.CACHE_BANK;
		String refresh = RingtoneConstants.REFRESH_BANK;
		String file = "midi/axel.mid";
		// One parsed Ringtone is reused for all twelve renders, and only pcm is reassigned.
		Ringtone rt = Ringtone.openRingtone(file);
		PCMRingtone pcm = RingtoneUtils.getPCMRingtone(rt, "c:/windows/system32/drivers/gm.dls");
		pcm.saveRingtone("WAVE", "gm-1.wav");
		pcm = RingtoneUtils.getPCMRingtone(rt, "D:/public/Tech/Files/Sound banks/nokia-mono.sf2");
		pcm.saveRingtone("WAVE", "nokia-1.wav");
		pcm = RingtoneUtils.getPCMRingtone(rt, "D:/public/Tech/Files/Sound banks/8mbgmsfx.sf2");
		pcm.saveRingtone("WAVE", "sfx-1.wav");
		
		// Second round: the same three banks, each path prefixed with the cache constant.
		pcm = RingtoneUtils.getPCMRingtone(rt, cache + "c:/windows/system32/drivers/gm.dls");
		pcm.saveRingtone("WAVE", "gm-2.wav");
		pcm = RingtoneUtils.getPCMRingtone(rt, cache + "D:/public/Tech/Files/Sound banks/nokia-mono.sf2");
		pcm.saveRingtone("WAVE", "nokia-2.wav");
		pcm = RingtoneUtils.getPCMRingtone(rt, cache + "D:/public/Tech/Files/Sound banks/8mbgmsfx.sf2");
		pcm.saveRingtone("WAVE", "sfx-2.wav");
		// The plain-path round run straight after the cached round writes the -3 files.
		pcm = RingtoneUtils.getPCMRingtone(rt, "c:/windows/system32/drivers/gm.dls");
		pcm.saveRingtone("WAVE", "gm-3.wav");
		pcm = RingtoneUtils.getPCMRingtone(rt, "D:/public/Tech/Files/Sound banks/nokia-mono.sf2");
		pcm.saveRingtone("WAVE", "nokia-3.wav");
		pcm = RingtoneUtils.getPCMRingtone(rt, "D:/public/Tech/Files/Sound banks/8mbgmsfx.sf2");
		pcm.saveRingtone("WAVE", "sfx-3.wav");
		
		// Last round: each path is prefixed with the refresh constant, giving the -4 files.
		pcm = RingtoneUtils.getPCMRingtone(rt, refresh + "c:/windows/system32/drivers/gm.dls");
		pcm.saveRingtone("WAVE", "gm-4.wav");
		pcm = RingtoneUtils.getPCMRingtone(rt, refresh + "D:/public/Tech/Files/Sound banks/nokia-mono.sf2");
		pcm.saveRingtone("WAVE", "nokia-4.wav");
		pcm = RingtoneUtils.getPCMRingtone(rt, refresh + "D:/public/Tech/Files/Sound banks/8mbgmsfx.sf2");
		pcm.saveRingtone("WAVE", "sfx-4.wav");
		
	}
}
