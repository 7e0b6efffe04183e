/*
 * Builds one RTTTL text line from a mono ringtone. The line has a name section, then a defaults
 * section with d=, o=, an optional l= and b=, then the comma-separated notes.
 * getOftRecurringNoteDurationAndScale picks the default duration and octave from the note list (or
 * its FLOATING-SCALE subset), and each written note omits whichever of the two matches those
 * defaults. getRtttlBpm snaps the tempo to a fixed table. With FIND-CYCLES, a sequence made of
 * identical blocks is written once and the extra repeat count goes into l=.
 */
package com.norvitra.rtcreator.codecs;

import com.norvitra.common.StringUtils;
import com.norvitra.rtcreator.AbstractRingtoneConverter;
import com.norvitra.rtcreator.MonoRingtone;
import com.norvitra.rtcreator.Note;
import com.norvitra.rtcreator.Options;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.TempoNote;
import com.norvitra.rtcreator.utils.NoteUtils;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.util.Vector;

/**
 * Converts a ringtone (MonoRingtone, or the first voice of a PolyRingtone) to a byte array in
 * RingTone Text Transfer Language format.
 */
public class RTTTLConverter extends AbstractRingtoneConverter {
    /**
     * Returns an empty array for a ringtone that is neither mono nor poly. A poly ringtone
     * contributes only the voice that RingtoneUtils.getMonoRingtone returns for index 1. The
     * result ends with a newline.
     */
    public byte[] convert(Ringtone ringtone, Options options) {
        MonoRingtone monoRingtone = null;
        if (ringtone instanceof MonoRingtone)
            monoRingtone = (MonoRingtone) ringtone;
        else if (ringtone instanceof PolyRingtone)
            monoRingtone = RingtoneUtils.getMonoRingtone((PolyRingtone) ringtone, 1);
        else
            return new byte[0];

        StringBuffer result = new StringBuffer();

        // With SCALE-ALWAYS an octave digit is written for every note whose code is not 0, even
        // when it equals the default octave.
        boolean scaleAlways = options.checked(" SCALE-ALWAYS");
        boolean floatingScale = options.checked(" FLOATING-SCALE");

        int repeat = 1;
        int noteNumber = 0;
        Vector filteredNotes;

        // rtttl name
        if (monoRingtone.getSongName().equals(""))
            result.append("Untitled:");
        else {
            // The name is cut to its first 16 characters and each ':' becomes a space, because ':'
            // ends the name section; "A:B" gives "A B:".
            result.append(StringUtils.replaceNonPrintableCharacters(monoRingtone.getSongName().substring(0, Math.min(16, monoRingtone.getSongName().length())).replace(':', ' '))).append(":");
        }

        // With FLOATING-SCALE, both the defaults and the written notes come from the subset that
        // getNotesBelongsToScales returns; otherwise they come from all notes.
        if (floatingScale)
            filteredNotes = monoRingtone.getNotesBelongsToScales(monoRingtone.getNotes());
        else
            filteredNotes = monoRingtone.getNotes();

        // the most common duration
        byte[] mostCommonDurationScale = this.getOftRecurringNoteDurationAndScale(filteredNotes);
        result.append("d=").append(NoteUtils.getVerbalDuration(mostCommonDurationScale[0])).append(",");

        // the most common scale; without a scale the notes are written against the default o=6
        if (monoRingtone.getScale() == -1) {
            // Overwriting the computed octave keeps the per-note comparison below consistent with
            // the o=6 written here, so notes that fold to octave 6 need no digit.
            mostCommonDurationScale[1] = 6;
            result.append("o=6,");
        } else
            result.append("o=").append(mostCommonDurationScale[1]).append(",");

        if (options.checked(" FIND-CYCLES")) {
            // find out if there is a cycle of notes
            repeat = 1;
            int notesCount = monoRingtone.getNotes().size();
            // Tries repeat counts from the note count down to 2, keeping only divisors, and
            // accepts the first whose leading block of notesCount / i notes matches every later
            // block note by note. For A,B,C,A,B,C: i=6 fails (A vs B), i=3 fails (A vs C), i=2
            // succeeds, so repeat = 2. Zero or one note leaves repeat at 1. The check runs on all
            // notes, not on the FLOATING-SCALE subset.
            for (int i = notesCount; i > 1; i--) {
                if (notesCount % i == 0) {
                    int cycleSize = notesCount / i;
                    int j;
                    for (j = 0; j < cycleSize; j++) {
                        TempoNote note = (TempoNote) monoRingtone.getNotes().elementAt(j);
                        int k;
                        for (k = 1; k < i; k++)
                            if (!monoRingtone.getNotes().elementAt((k * cycleSize) + j).equals(note)) break;
                        if (k < i) break;
                    }
                    if (j >= cycleSize) {
                        repeat = i;
                        break;
                    }
                }
            }
            // l= holds the extra plays, so two identical halves give l=1.
            if (repeat > 1) result.append("l=" + (repeat - 1)).append(",");
        }

        // A bpm of -1 writes the default 63; any other value, negated ones included, is snapped to
        // the nearest table tempo.
        if (monoRingtone.getBpm() == -1)
            result.append("b=63:");
        else
            result.append("b=").append(getRtttlBpm(Math.abs(monoRingtone.getBpm()))).append(":");

        // if repeat is > 1 then save only the first N notes (one cycle)
        if (repeat > 1) {
            // The single cycle is taken from the unfiltered note list and replaces any
            // FLOATING-SCALE subset, while the defaults computed above still come from the full
            // list.
            filteredNotes = new Vector();
            noteNumber = monoRingtone.getNotes().size() / repeat;
            for (int i = 0; i < noteNumber; i++)
                filteredNotes.add(monoRingtone.getNotes().elementAt(i));
        }
        noteNumber = filteredNotes.size();


        StringBuffer noteSequence = new StringBuffer();
        // Elements that are not TempoNote instances produce no output.
        for (int i = 0; i < noteNumber; i++) {
            Object obj = filteredNotes.get(i);
            if (obj instanceof TempoNote) {
                Note note = (Note) obj;
                switch (note.getNote()) {
                    // note codes 100 and 101 produce no output
                    case 100:
                    case 101:
                        continue;
                }
                // ',' between the notes written, so a skipped last note leaves none at the end
                if (noteSequence.length() > 0)
                    noteSequence.append(",");
                // Duration and octave are written only when they differ from the defaults in the
                // header.
                if (note.getDuration() != mostCommonDurationScale[0])
                    noteSequence.append(NoteUtils.getVerbalDuration((byte) note.getDuration()));

                String noteValue = NoteUtils.getNoteFromByte((byte) (note.getNote()));
                // Code 12 is written as "h" whatever getNoteFromByte returns for it.
                if (note.getNote() == 12)
                    noteValue = "h";
                noteSequence.append(noteValue);

                // Scales are folded by four the same way as in
                // getOftRecurringNoteDurationAndScale, so 2 becomes 6 and 9 becomes 5, which keeps
                // the comparison with the default octave consistent.
                int scale = note.getScale();
                if (scale < 4) scale += 4;
                else if (scale > 7) scale -= 4;

                // Code 0 never gets an octave digit, even with SCALE-ALWAYS.
                if ((scale != mostCommonDurationScale[1]) || scaleAlways) {
                    if (note.getNote() != 0)
                        noteSequence.append(scale);
                }
                // A specials value of 1 appends ".", the RTTTL dotted-note mark.
                if (note.getSpecials() == 1)
                    noteSequence.append(".");
            }
        }

        result.append(noteSequence.toString()).append("\n");
        // getBytes() encodes with the platform default charset.
        return result.toString().getBytes();
    }

    /**
     * Returns the table value closest to bpm. On a tie the lower value wins because the test is
     * strict. An entry counts only when it lies within 62 of bpm, so 105 gives 100, 106 also gives
     * 100, and 2000 keeps the starting value 63.
     */
    private int getRtttlBpm(int bpm) {
        int rtttlBpms[] = new int[]{25, 28, 31, 35, 40, 45, 50, 56, 63, 70, 80, 90, 100, 112, 125, 140, 160, 180, 200, 225, 250, 285, 320, 355, 400, 450, 500, 565, 635, 715, 800, 900};
        int nearest = 63, distance = 63;
        for (int i = 0; i < rtttlBpms.length; i++) {
            if (Math.abs(rtttlBpms[i] - bpm) < distance) {
                distance = Math.abs(rtttlBpms[i] - bpm);
                nearest = rtttlBpms[i];
            }
        }
        return nearest;
    }

    /**
     * Counts how often each duration and each folded scale occurs and returns {duration, scale}.
     * The counters cover durations 0..5 and folded scales 4..8 only. An empty list gives {0, 4}.
     */
    public byte[] getOftRecurringNoteDurationAndScale(Vector notes) {
        int[] durationCounters = new int[6];
        int[] scaleCounters = new int[5];
        byte[] result = new byte[2];
        for (int i = 0; i < notes.size(); i++) {
            Note note = ((Note) notes.get(i));
            durationCounters[note.getDuration()]++;
            int scale = note.getScale();
            if (scale < 4) scale += 4;
            else if (scale > 7) scale -= 4;
            // Folding maps scales 0..3 and 8..11 onto 4..7 and maps 12 onto 8; the index scale - 4
            // then selects the counter.
            scaleCounters[scale - 4]++;
        }
        // Duration 0 seeds the maximum without weighting. Ties keep the earlier index because
        // every comparison is strict.
        int maxDurationCount = durationCounters[0], maxscale = scaleCounters[0];
        int founddur = 0, foundscale = 4;
        for (int i = 1; i < 6; i++) {
            int value = durationCounters[i];
            if (i == 4 || i == 5)
                value *= 2;
            if (value > maxDurationCount) {
                // maxDurationCount keeps the doubled count for durations 4 and 5, so later candidates are
                // measured against the weighted value. Counts d2=5 and d4=3 pick 4, because 6 > 5.
                maxDurationCount = durationCounters[i];
                founddur = i;
                if (i == 4 || i == 5)
                    maxDurationCount *= 2; // small notes have priority
            }
        }

        // Ties between scales keep the lowest one, starting from 4.
        for (int i = 1; i < 5; i++) {
            if (scaleCounters[i] > maxscale) {
                maxscale = scaleCounters[i];
                foundscale = i + 4;
            }
        }
        result[0] = (byte) founddur;
        result[1] = (byte) foundscale;
        return result;
    }
}
