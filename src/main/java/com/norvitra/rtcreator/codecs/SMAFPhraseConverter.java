package com.norvitra.rtcreator.codecs;

import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.sound.smaf.SMAFFile;
import com.norvitra.rtcreator.utils.RingtoneUtils;

/**
 * Converts a ringtone to a SMAF phrase: the SMAF file of the version the options name, with every
 * track made a phrase, resampled as SMAFConverter does.
 */
public class SMAFPhraseConverter extends AbstractRingtoneConverter {
    public byte[] convert(Ringtone ringtone, Options options) {
        SMAFFile smafFile = new SMAFFile();
        smafFile.convertFromRingtone(SMAFConverter.resample(RingtoneUtils.getPolyRingtone(ringtone), options), options);
        smafFile.toPhrase();
        return smafFile.convert();
    }
}
