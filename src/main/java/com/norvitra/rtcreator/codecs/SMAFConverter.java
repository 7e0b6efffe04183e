package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.sound.smaf.SMAFFile;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Converts ringtone to a byte array in SMAF format.
 * Phrase mode, selected with the " PHRASE" option, is handled by SMAFPhraseConverter.
 *
 * @see SMAFPhraseConverter
 */
public class SMAFConverter extends AbstractRingtoneConverter {
    public byte[] convert(Ringtone ringtone, Options options) {
        // Phrase mode hands the whole conversion to SMAFPhraseConverter, which resamples as below.
        if (options.checked(" PHRASE")) {
            return new SMAFPhraseConverter().convert(ringtone, options);
        }
        PolyRingtone polyRingtone = null;
        if (ringtone instanceof PolyRingtone) {
            polyRingtone = (PolyRingtone) ringtone;
        } else if (ringtone instanceof MonoRingtone) {
            polyRingtone = RingtoneUtils.getPolyRingtone((MonoRingtone) ringtone);
        } else {
            // Any ringtone that is neither poly nor mono is cast to PCMRingtone, so other types
            // throw ClassCastException.
            polyRingtone = RingtoneUtils.getPolyRingtone((PCMRingtone) ringtone);
        }

        SMAFFile smafFile = new SMAFFile();
        smafFile.convertFromRingtone(resample(polyRingtone, options), options);
        return smafFile.convert();
    }

    /**
     * The ringtone resampled to the rate of the FREQUENCY option, in MA2 and MA3.
     */
    static PolyRingtone resample(PolyRingtone polyRingtone, Options options) {
        if (options.checked(" MA2") || options.checked(" MA3")) {
            HashMap<String, Integer> frequencies = new HashMap<String, Integer>();
            frequencies.put(" FREQUENCY-4000", new Integer(4000));
            frequencies.put(" FREQUENCY-8000", new Integer(8000));
            frequencies.put(" FREQUENCY-11025", new Integer(11025));
            frequencies.put(" FREQUENCY-16000", new Integer(16000));
            frequencies.put(" FREQUENCY-22050", new Integer(22050));

            Iterator<String> iterator = frequencies.keySet().iterator();
            // Only one resample is applied. If several frequency options are checked, HashMap
            // iteration order decides which one wins.
            while (iterator.hasNext()) {
                String freqKey = iterator.next();
                if (options.checked(freqKey)) {
                    polyRingtone = polyRingtone.resample(frequencies.get(freqKey));
                    break;
                }
            }
        }
        return polyRingtone;
    }
}
