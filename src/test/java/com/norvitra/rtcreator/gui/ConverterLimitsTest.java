/*
 * Runs the GUI Converter on ringtones written into a temporary directory, with the dialog's limits
 * switched on in options, then reopens the results from dir/out and measures them. The helpers
 * wav, imy and mfi build the sources: square-wave audio at 8 kHz, iMelody tunes and MFi scores at
 * 120 bpm. convert marks which output formats are used, disposes any earlier Converter and runs a
 * new one. Tests that convert twice change options in between, and the second run's outputs are
 * the ones read back. tearDown disposes the last Converter and deletes the directory.
 */
package com.norvitra.rtcreator.gui;

import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.Score;
import com.norvitra.rtcreator.SpecialPart;
import com.norvitra.rtcreator.TempoNote;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.Wave;
import com.norvitra.rtcreator.WaveChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ringtone limits of the options dialog, applied by Convert to the ringtones it writes.
 */
public class ConverterLimitsTest extends TestCase {
    File dir;
    ConversionOptions options = new ConversionOptions();
    /**
     * Kept so tearDown and the next convert can dispose it, and so a test can read its log.
     */
    Converter converter;

    protected void setUp() throws Exception {
        // createTempFile reserves a unique name; deleting the file and making a directory in its
        // place gives a fresh directory.
        dir = File.createTempFile("rtc", "");
        dir.delete();
        dir.mkdir();
        // Outputs land in dir/out, where out() looks for them.
        options.setOutputPath(new File(dir, "out").getPath());
    }

    protected void tearDown() {
        if (converter != null) converter.dispose();
        ConverterTest.delete(dir);
    }

    /**
     * Writes a 16-bit 8 kHz WAVE file, or a CMX file holding it as a sample (name ending in .pmd):
     * silence, a square wave of amplitude 10000, silence, lasting the given ms.
     */
    File wav(String name, int channels, int silence, int sound, int after) throws Exception {
        WaveChannel[] waveChannels = new WaveChannel[channels];
        for (int c = 0; c < channels; c++) {
            // 8 samples per ms at 8 kHz; 500 ms silence, 1000 ms sound and 500 ms after give 16000
            // samples.
            int[] samples = new int[(silence + sound + after) * 8];
            // The sign flips every 8 samples, every millisecond, so the sound is a 500 Hz square
            // wave of ±10000.
            for (int i = silence * 8; i < (silence + sound) * 8; i++) samples[i] = i / 8 % 2 == 0 ? 10000 : -10000;
            waveChannels[c] = new WaveChannel(8000, 16, samples);
        }
        PCMRingtone ringtone = new PCMRingtone();
        ringtone.setWave(new Wave(waveChannels));
        File file = new File(dir, name);
        ringtone.saveRingtone(name.endsWith(".pmd") ? "CMX IMA-ADPCM" : "WAVE", file.getPath());
        return file;
    }

    /** Writes an iMelody file at 120 bpm (a quarter note, code 2, lasts 500 ms). */
    File imy(String name, String melody) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(("BEGIN:IMELODY\r\nVERSION:1.2\r\nFORMAT:CLASS1.0\r\nBEAT:120\r\nMELODY:" + melody + "\r\nEND:IMELODY\r\n").getBytes("US-ASCII"));
        out.close();
        return file;
    }

    /**
     * Writes an MFi file at 120 bpm, 96 ppqn, of the parts {channel, instrument, key, key...}:
     * each key plays 16 eighth notes a quarter apart.
     */
    File mfi(String name, int[][] parts) throws Exception {
        PolyRingtone ringtone = new PolyRingtone();
        // 500000 µs per quarter is 120 bpm; notes at time * 96 ticks start a quarter (500 ms)
        // apart, so 16 of them end at 7.75 s.
        ringtone.getScore().setTempo(500000);
        ringtone.getScore().setPpqn(96);
        for (int p = 0; p < parts.length; p++) {
            Part part = new Part();
            part.setChannel(parts[p][0]);
            part.setInstrument(parts[p][1]);
            for (int k = 2; k < parts[p].length; k++)
                for (int time = 0; time < 16; time++) part.append(new TimeNote(time * 96, parts[p][k], 48, 100, 100));
            ringtone.getScore().append(part);
        }
        File file = new File(dir, name);
        ringtone.saveRingtone("MFI", file.getPath());
        return file;
    }

    /** Converts the files into the formats named, as Convert does. */
    void convert(File[] files, String[] formats) throws Exception {
        String[] names = new String[files.length];
        for (int f = 0; f < files.length; f++) names[f] = files[f].getPath();
        // Every format type of options is switched on only when its format is in formats, so
        // formats left out are not written.
        for (int t = 0; t < options.getTypes().length; t++)
            options.setOutputFormatUsed(t, Arrays.asList(formats).contains(options.getType(t).getFormat()));
        if (converter != null) converter.dispose();
        converter = new Converter(options, names);
        converter.convert();
    }

    Ringtone out(String name) throws Exception {
        return Ringtone.openRingtone(new File(dir, "out/" + name).getPath());
    }

    static int peak(WaveChannel channel, int from, int to) {
        int peak = 0;
        // Largest absolute sample in the range from inclusive to to exclusive.
        for (int i = from; i < to; i++) peak = Math.max(peak, Math.abs(channel.getSample(i)));
        return peak;
    }

    static int volume(Ringtone ringtone, int note) {
        return ((TempoNote) ((MonoRingtone) ringtone).getNotes().get(note)).getVolume();
    }

    public void testTimeLimitWithFades() throws Exception {
        options.setTimeLimited(true);
        options.setTimeLimitLeft(2000);
        options.setTimeLimitRight(5000);
        options.setFadeOutTime(1000);
        options.setFadeInTime(1000);
        // With quarters of 500 ms, the window from 2 s to 5 s holds the notes starting at 2.0, 2.5
        // … 4.5 s: six of the melody's and six of each MFi key.
        convert(new File[] {wav("tone.wav", 1, 0, 8000, 0), wav("sampled.pmd", 1, 0, 8000, 0), imy("tune.imy", "*5c2d2e2f2g2a2b2c2d2e2f2g2a2b2c2d2"),
                mfi("poly.mld", new int[][] {{0, 0, 60}})}, new String[] {"WAVE", "IMELODY", "MFI"});

        WaveChannel channel = ((PCMRingtone) out("tone.wav")).getWave().getChannel(0);
        // Three seconds at 8 kHz are 24000 samples.
        assertEquals(24000, channel.getLength());
        assertEquals(0, channel.getSample(0));
        // The first 800 samples (0.1 s) are still deep in the one-second fade-in.
        assertTrue(peak(channel, 0, 800) <= 1000);
        // Output samples 8000 to 16000 (1 s to 2 s) lie between the fades and keep full amplitude.
        assertEquals(10000, peak(channel, 8000, 16000));
        assertTrue(peak(channel, 23200, 24000) <= 1000);
        // the same cut of a sample in a many-voice ringtone
        channel = ((PCMRingtone) out("sampled.wav")).getWave().getChannel(0);
        // The CMX source is written as WAVE under its own base name.
        assertEquals(24000, channel.getLength());
        // The ADPCM sample is measured against its own middle peak rather than against 10000.
        assertTrue(peak(channel, 0, 800) < peak(channel, 8000, 16000) / 5);
        assertTrue(peak(channel, 23200, 24000) < peak(channel, 8000, 16000) / 5);
        // the six notes from 2 s to 5 s, rising from quiet (not silent) and falling again
        Ringtone tune = out("tune.imy");
        assertEquals(6, ((MonoRingtone) tune).getNotes().size());
        assertEquals(3000, tune.getDuration());
        assertTrue(volume(tune, 0) > 0 && volume(tune, 0) < volume(tune, 1));
        assertTrue(volume(tune, 1) < volume(tune, 2));
        assertTrue(volume(tune, 5) < volume(tune, 4));
        Part part = ((PolyRingtone) out("poly.mld")).getScore().getPart(0);
        assertEquals(6, part.getNotes().size());
        assertTrue(part.getNote(0).getVelocity() > 0 && part.getNote(0).getVelocity() < part.getNote(1).getVelocity());
        assertTrue(part.getNote(1).getVelocity() < part.getNote(2).getVelocity());
        assertTrue(part.getNote(5).getVelocity() < part.getNote(4).getVelocity());
    }

    public void testLoopedTwiceLouderThenQuieter() throws Exception {
        options.setLoopCountFlag(true);
        options.setLoopCount(2);
        options.setVolumeChanged(true);
        options.setVolumeString("+6dB");
        File[] files = {wav("tone.wav", 1, 0, 1000, 0), imy("tune.imy", "v7c2d2e2"), mfi("poly.mld", new int[][] {{0, 0, 60}})};
        convert(files, new String[] {"WAVE", "IMELODY", "MFI"});
        // loop count 2: the tune plays three times
        WaveChannel channel = ((PCMRingtone) out("tone.wav")).getWave().getChannel(0);
        // One second of sound played three times: 3 × 8000 samples.
        assertEquals(24000, channel.getLength());
        // +6 dB roughly doubles the amplitude of 10000, so the last pass must pass 19000.
        assertTrue(peak(channel, 16000, 24000) > 19000);
        assertEquals(9, ((MonoRingtone) out("tune.imy")).getNotes().size());
        assertTrue(volume(out("tune.imy"), 8) > 100);
        // each pass lasts to the end of its last note, 7.75 s
        PolyRingtone poly = (PolyRingtone) out("poly.mld");
        // 16 notes in each of three passes.
        assertEquals(48, poly.getScore().getPart(0).getNotes().size());
        assertEquals(3 * 7750, poly.getDuration());
        assertTrue(poly.getScore().getPart(0).getNote(47).getVelocity() > 100);

        options.setLoopCountFlag(false);
        options.setVolumeString("-50%");
        convert(files, new String[] {"WAVE", "IMELODY", "MFI"});
        // -50% halves the square wave's 10000, with a little room for rounding.
        assertTrue(peak(((PCMRingtone) out("tone.wav")).getWave().getChannel(0), 0, 8000) < 5100);
        assertTrue(volume(out("tune.imy"), 0) < 40);
        // Half of the velocity 100 written by mfi.
        assertTrue(((PolyRingtone) out("poly.mld")).getScore().getPart(0).getNote(0).getVelocity() <= 50);
    }

    public void testCutToTwoChannelsAndOneTrack() throws Exception {
        options.setChannelLimited(true);
        options.setChannelLimit(2);
        // two pianos, and drums (instrument 0 like the pianos) playing two keys at once
        File[] files = {mfi("poly.mld", new int[][] {{0, 0, 60}, {1, 0, 64}, {9, 0, 36, 42}}), wav("quad.wav", 4, 0, 100, 0)};
        // The four-channel WAVE is cut down to two channels as well.
        convert(files, new String[] {"MFI", "WAVE"});
        // the channels are the notes sounding at once: the pianos' are kept, the drums' dropped
        Score score = ((PolyRingtone) out("poly.mld")).getScore();
        assertEquals(2, score.getPartsCount());
        assertEquals(16, score.getChannelPart(1).getNotes().size());
        assertEquals(2, ((PCMRingtone) out("quad.wav")).getChannelCount());
        // with room for all, drums made mono sound one key at a time
        options.setChannelLimit(4);
        options.setPercussionsMono(true);
        convert(files, new String[] {"MFI"});
        // Mono percussion keeps one note of each pair: 16 of the 32 drum notes.
        assertEquals(16, ((PolyRingtone) out("poly.mld")).getScore().getChannelPart(9).getNotes().size());

        options.setChannelLimited(false);
        options.setTrackLimited(true);
        options.setTrackLimit(1);
        options.setPercussionInstrumentsLimit(1);
        convert(files, new String[] {"MFI"});
        // the pianos merge into one track, and the drums stay apart with one of their keys
        score = ((PolyRingtone) out("poly.mld")).getScore();
        assertEquals(2, score.getPartsCount());
        // Both pianos share the one track: 16 + 16 notes.
        assertEquals(32, score.getChannelPart(0).getNotes().size());
        assertEquals(16, score.getChannelPart(9).getNotes().size());
    }

    public void testSilenceRemoved() throws Exception {
        options.setTrimmed(true);
        convert(new File[] {wav("tone.wav", 1, 500, 1000, 500), imy("tune.imy", "r1c2d2r1")}, new String[] {"WAVE", "IMELODY"});
        WaveChannel channel = ((PCMRingtone) out("tone.wav")).getWave().getChannel(0);
        // 500 ms of silence is cut from each end, leaving the 1000 ms of sound, 8000 samples.
        assertEquals(8000, channel.getLength());
        // The cut falls exactly on the sound's first and last samples.
        assertEquals(10000, Math.abs(channel.getSample(0)));
        assertEquals(10000, Math.abs(channel.getSample(7999)));
        assertEquals(2, ((MonoRingtone) out("tune.imy")).getNotes().size());
        // The rests are dropped, leaving two quarters of 500 ms.
        assertEquals(1000, out("tune.imy").getDuration());
    }

    public void testSizeLimitShortensOutput() throws Exception {
        options.setSizeLimited(true);
        options.setSizeLimit(10000);
        // Two seconds of 16-bit mono are 32000 bytes of data, so the output must be shortened to
        // fit 10000 bytes.
        convert(new File[] {wav("tone.wav", 1, 0, 2000, 0)}, new String[] {"WAVE"});
        long size = new File(dir, "out/tone.wav").length();
        assertTrue(size <= 10000 && size > 9900);
    }

    public void testSizeLimitNothingMeetsIsReported() throws Exception {
        options.setSizeLimited(true);
        // 20 bytes is below even a WAVE header of 44 bytes, so no output fits and the out
        // directory is never made.
        options.setSizeLimit(20);
        convert(new File[] {wav("tone.wav", 1, 0, 100, 0), imy("tune.imy", "c2d2")}, new String[] {"WAVE", "IMELODY", "MFI"});
        assertFalse(new File(dir, "out").exists());
        assertTrue(converter.log.getText(), converter.log.getText().contains("tune.imy -> MFi: com.norvitra.rtcreator.RingtoneConvertException"));
    }

    public void testIMelodyWithVibration() throws Exception {
        options.setVibratones(true);
        convert(new File[] {imy("tune.imy", "c2d2r2e2"), mfi("poly.mld", new int[][] {{0, 0, 60}})}, new String[] {"IMELODY"});
        // vibration on while notes sound: two notes, a rest, a note
        SpecialPart vibration = out("tune.imy").getVibraPart();
        // The two sounding notes join into one vibration of 1000 ms; after the rest, e2 starts at
        // 1500 ms.
        assertEquals(2, vibration.getNotes().size());
        assertEquals(1000, vibration.getNote(0).getDuration());
        assertEquals(1500, vibration.getNote(1).getTime());
        // the eighth notes of a many-voice ringtone, a quarter apart
        vibration = out("poly.imy").getVibraPart();
        assertEquals(16, vibration.getNotes().size());
        // The MFi score's notes start a quarter, 500 ms, apart, so each vibration follows the last
        // by 500 ms.
        assertEquals(500, vibration.getNote(1).getTime());
    }
}
