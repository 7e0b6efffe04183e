/*
 * Drives the converter window and its options dialogs on the Swing event thread, then checks the
 * files, archive entries and log text each conversion leaves in a temporary folder. setUp makes a
 * fresh folder for each test, and tearDown disposes every window, deletes the folder and clears
 * the codec system properties, so no test sees another's state. Inputs come from wav, cmx and
 * write. Widgets are located by type and shown text through find and waitFor. They are pressed
 * through click, which waits for the event queue, or clickLater, which does not block when the
 * button opens a modal dialog.
 */
package com.norvitra.rtcreator.gui;

import com.norvitra.rtcreator.PCMRingtone;
import com.norvitra.rtcreator.Part;
import com.norvitra.rtcreator.PolyRingtone;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.TimeNote;
import com.norvitra.rtcreator.utils.RingtoneUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;

/**
 * The program's jobs, driven through the Converter window and its dialogs as a user would.
 */
public class ConverterTest extends TestCase {
    /**
     * Per-test temporary folder: inputs are written here, and most outputs go to its out
     * subfolder.
     */
    File dir;

    protected void setUp() throws Exception {
        // createTempFile reserves a unique name as a file; deleting that file and making a
        // directory under the same name turns it into a fresh folder.
        dir = File.createTempFile("rtc", "");
        dir.delete();
        dir.mkdir();
    }

    protected void tearDown() {
        // Disposing all windows, leftover dialogs included, keeps waitFor in a later test from
        // finding a window from an earlier one.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) windows[i].dispose();
        delete(dir);
        // The codec tests set these properties; clearing them stops a configured encoder from
        // reaching the next test.
        System.clearProperty("rtc.converter.mp3.name");
        System.clearProperty("rtc.converter.mp3.path");
        System.clearProperty("rtc.converter.aac.name");
        System.clearProperty("rtc.converter.aac.path");
        System.clearProperty("rtc.converter.ffmpeg.name");
        System.clearProperty("rtc.converter.ffmpeg.path");
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; listFiles
     * returns null for a plain file, which ends the recursion.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    /** Writes a 0.1 s 16-bit 8 kHz silent WAVE file into dir. */
    File wav(String name, int channels) throws Exception {
        File file = new File(dir, name);
        // 800 frames at 8000 Hz make 0.1 s, and each frame takes 2 bytes per channel, so a stereo
        // file gets 3200 zero bytes.
        byte[] pcm = new byte[800 * 2 * channels];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, channels, true, false), 800),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Writes a CMX file holding a wave and a note, so that both wave and note formats have content. */
    File cmx(String name) throws Exception {
        // The WAVE is read back as a PCM ringtone and turned into a score, so that a note part can
        // be added beside the sample.
        PolyRingtone poly = RingtoneUtils.getPolyRingtone((PCMRingtone) Ringtone.openRingtone(wav(name + ".wav", 1).getPath()));
        Part part = new Part();
        part.setChannel(0);
        part.setInstrument(0);
        // Note 60 at time 0, lasting ppqn ticks, that is one quarter note.
        part.append(new TimeNote(0, 60, poly.getScore().getPpqn(), 100, 100));
        poly.getScore().append(part);
        File file = new File(dir, name);
        poly.saveRingtone("CMX", file.getPath());
        return file;
    }

    File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // US-ASCII bytes make the file hold exactly the given text, whatever the platform
        // encoding.
        out.write(text.getBytes("US-ASCII"));
        out.close();
        return file;
    }

    /** The first component of the type below c (or c itself) showing the text; any text when null. */
    static Component find(Component c, Class type, String text) {
        // The text compared depends on the widget kind: a button's label, a text component's
        // content or a combo box's selected item; other components have none and match only when
        // text is null.
        String shown = c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JTextComponent ? ((JTextComponent) c).getText()
                : c instanceof JComboBox ? String.valueOf(((JComboBox) c).getSelectedItem()) : null;
        // The search is depth-first with the component checked before its children, so the first
        // match in layout order wins; the format-options test relies on this to get the first
        // "..." button.
        if (type.isInstance(c) && (text == null || text.equals(shown))) return c;
        Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) {
            Component found = find(children[i], type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for a showing window that is or holds a component of the type, and returns that component. */
    static Component waitFor(Class type) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 s, before the test fails.
        for (int tries = 0; tries < 200; tries++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                // Only showing windows count, so disposed dialogs and dialogs not yet visible are
                // passed over.
                Component found = windows[i].isShowing() ? find(windows[i], type, null) : null;
                if (found != null) return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No window with " + type.getName());
    }

    /** Clicks on the event thread and waits until the listeners, and what they left queued, are done. */
    static void click(final Component button) throws Exception {
        // doClick runs the listeners on the event thread, and invokeAndWait blocks until they
        // return.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) button).doClick(0);
            }
        });
        // The second round lets events the listeners posted with invokeLater run before the test
        // asserts.
        flush();
    }

    /**
     * Posts an empty task and waits for it; the event queue runs tasks in order, so everything
     * queued before it has run.
     */
    static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** Clicks a button that opens a modal dialog, without waiting. */
    static void clickLater(final Component button) {
        // invokeAndWait would block until a modal dialog closed, so the click is posted and
        // callers find the dialog with waitFor and close it themselves.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((AbstractButton) button).doClick(0);
            }
        });
    }

    /**
     * File.list gives no fixed order; sorting makes the listing comparable to an expected array.
     */
    static String[] list(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    /**
     * Format 0 is WAVE and format 1 is RTTTL, as the WAVE checkbox and the .wav and .rtttl outputs
     * in these tests show.
     */
    ConversionOptions options(int target, boolean wave, boolean rtttl) {
        ConversionOptions options = new ConversionOptions();
        options.setTarget(target);
        options.setOutputPath(new File(dir, "out").getPath());
        options.setOutputFormatUsed(0, wave);
        options.setOutputFormatUsed(1, rtttl);
        return options;
    }

    /**
     * Starting from default options, ticking WAVE and RTTTL in the dialog and confirming must give
     * both formats for each of the two inputs in the out folder.
     */
    public void testOptionsThenConvertIntoFolder() throws Exception {
        Converter converter = new Converter(new ConversionOptions(), new String[] {cmx("a.pmd").getPath(), cmx("b.pmd").getPath()});
        // The options dialog is modal, so it is opened without waiting and then found by polling.
        clickLater(converter.optionsButton);
        OptionsDialog dialog = (OptionsDialog) waitFor(OptionsDialog.class);
        click(find(dialog, JCheckBox.class, "WAVE"));
        click(find(dialog, JCheckBox.class, "RTTTL"));
        // What Browse stores
        dialog.getOptions().setOutputPath(new File(dir, "out").getPath());
        click(find(dialog, JButton.class, "OK"));
        click(converter.convertButton);
        assertEquals(Arrays.asList(new String[] {"a.rtttl", "a.wav", "b.rtttl", "b.wav"}), Arrays.asList(list(new File(dir, "out"))));
        assertTrue(Ringtone.openRingtone(new File(dir, "out/b.wav").getPath()) instanceof PCMRingtone);
        // The RTTTL melody ends with c, the one note cmx wrote.
        assertTrue(new String(Files.readAllBytes(new File(dir, "out/b.rtttl").toPath())).trim().endsWith(":c"));
    }

    /**
     * Target 0 packs all outputs into one archive in the output path, entries in input order and,
     * for each input, in format order.
     */
    public void testZipTargetHoldsAllOutputs() throws Exception {
        ConversionOptions options = options(0, true, true);
        options.setOutputPath(dir.getPath());
        options.setArchiveName("tones.zip");
        // iMelody 1.2 and 1.0 share the extension .imy
        options.setOutputFormatUsed(2, true);
        options.setOutputFormatUsed(3, true);
        Converter converter = new Converter(options, new String[] {cmx("a.pmd").getPath(), cmx("b.pmd").getPath()});
        click(converter.convertButton);
        ZipFile zip = new ZipFile(new File(dir, "tones.zip"));
        Vector names = new Vector();
        for (Enumeration e = zip.entries(); e.hasMoreElements();) names.add(e.nextElement().toString());
        zip.close();
        // The second .imy of a base name carries its format name in parentheses, so the two
        // entries do not collide.
        assertEquals(Arrays.asList(new String[] {"a.wav", "a.rtttl", "a.imy", "a (iMelody 1.0).imy", "b.wav", "b.rtttl", "b.imy", "b (iMelody 1.0).imy"}), names);
    }

    /**
     * With the same-folder target and sorting on, each format gets a subfolder named after it
     * beside the input, and the out path stays unused.
     */
    public void testSameFolderSortedByFormats() throws Exception {
        ConversionOptions options = options(1, true, true);
        options.setTargetSameFolder(true);
        options.setSortByFormats(true);
        Converter converter = new Converter(options, new String[] {cmx("a.pmd").getPath()});
        click(converter.convertButton);
        assertEquals(Arrays.asList(new String[] {"a.wav"}), Arrays.asList(list(new File(dir, "WAVE"))));
        assertEquals(Arrays.asList(new String[] {"a.rtttl"}), Arrays.asList(list(new File(dir, "RTTTL"))));
        assertFalse(new File(dir, "out").exists());
    }

    /**
     * An unreadable input must be logged without stopping the other inputs from converting.
     */
    public void testBadFileIsReportedOthersConvert() throws Exception {
        Converter converter = new Converter(options(1, true, true), new String[] {write("bad.wav", "no ringtone").getPath(), wav("good.wav", 1).getPath()});
        click(converter.convertButton);
        // The log text doubles as the assertion message, so a failure shows what was logged.
        assertTrue(converter.log.getText(), converter.log.getText().startsWith("bad.wav: "));
        assertTrue(new File(dir, "out/good.wav").exists());
        // A wave has no notes for RTTTL: reported, and no empty file
        assertTrue(converter.log.getText(), converter.log.getText().contains("good.wav -> RTTTL: "));
        assertFalse(new File(dir, "out/good.rtttl").exists());
    }

    /**
     * With nonUntitled on, a melody without NAME takes its file's base name as its RTTTL title,
     * while a named melody keeps its own.
     */
    public void testFileNameTitlesUntitledRingtones() throws Exception {
        ConversionOptions options = options(1, false, true);
        options.setNonUntitled(true);
        String melody = "MELODY:c2d2e2\r\nEND:IMELODY\r\n";
        Converter converter = new Converter(options, new String[] {write("song.imy", "BEGIN:IMELODY\r\nVERSION:1.2\r\n" + melody).getPath(),
                write("named.imy", "BEGIN:IMELODY\r\nVERSION:1.2\r\nNAME:Tune\r\n" + melody).getPath()});
        click(converter.convertButton);
        assertTrue(new String(Files.readAllBytes(new File(dir, "out/song.rtttl").toPath())).startsWith("song:"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "out/named.rtttl").toPath())).startsWith("Tune:"));
    }

    /** Presses OK and returns the message it shows, closing the message box. */
    static String messageOf(JButton ok) throws Exception {
        clickLater(ok);
        // The message box is modal, so OK was pressed without waiting and the pane is found by
        // polling.
        JOptionPane pane = (JOptionPane) waitFor(JOptionPane.class);
        // Disposing the box's window ends its modal wait; flush lets the OK handler finish before
        // the message is read.
        SwingUtilities.getWindowAncestor(pane).dispose();
        flush();
        return String.valueOf(pane.getMessage());
    }

    /**
     * Each OK press must stop at one check in turn: an empty archive name, then a size limit that
     * is not positive, then a start time that is not less than the end time. Fixing each field
     * brings up the next check.
     */
    public void testChecksShowTheirMessages() throws Exception {
        ConversionOptions options = new ConversionOptions();
        options.setSizeLimit(12345);
        options.setTimeLimitLeft(1111);
        OptionsDialog dialog = new OptionsDialog(null, "", false, options);
        JButton ok = (JButton) find(dialog, JButton.class, "OK");

        dialog.archiveNameText.setText("");
        assertEquals(options.getString("TEXT_SPECIFY_ARCHIVE_NAME"), messageOf(ok));
        dialog.archiveNameText.setText("a.zip");
        // The size-limit field is found by the value set in the options, 12345; the start-time
        // field is found the same way by 1111.
        JTextField size = (JTextField) find(dialog, JTextField.class, "12345");
        size.setText("0");
        assertEquals(options.getString("TEXT_SIZE_LIMIT_NOT_POSITIVE"), messageOf(ok));
        size.setText("100");
        ((JTextField) find(dialog, JTextField.class, "1111")).setText("40000");
        assertEquals(options.getString("TEXT_START_TIME_LESS_THAN_END_TIME"), messageOf(ok));
        // No check passed, so the dialog's result is still CANCEL.
        assertEquals(OptionsDialog.CANCEL, dialog.getResult());
    }

    /**
     * With vibration on and only WAVE chosen, building the dialog asks a question; closing it
     * unanswered must clear both the checkbox and the option.
     */
    public void testClosedVibrationQuestionTurnsVibrationOff() throws Exception {
        ConversionOptions options = options(1, true, false);
        options.setVibratones(true);
        // WAVE has no vibration, so the dialog asks at once; the question is closed
        new Thread() {
            public void run() {
                try {
                    // The question is modal and raised inside the constructor, so this thread must
                    // close it or the constructor never returns.
                    SwingUtilities.getWindowAncestor(waitFor(JOptionPane.class)).dispose();
                } catch (InterruptedException e) {
                }
            }
        }.start();
        OptionsDialog dialog = new OptionsDialog(null, "", false, options);
        assertFalse(((JCheckBox) find(dialog, JCheckBox.class, options.getString("TEXT_MAKE_VIBRATION_RINGTONES"))).isSelected());
        assertFalse(dialog.getOptions().isVibratones());
    }

    /**
     * Cancel must throw edits away: the converter keeps the same options object, and WAVE stays
     * off in it even though the dialog's copy had it on.
     */
    public void testCancelKeepsOldOptions() throws Exception {
        ConversionOptions options = new ConversionOptions();
        Converter converter = new Converter(options, new String[0]);
        clickLater(converter.optionsButton);
        OptionsDialog dialog = (OptionsDialog) waitFor(OptionsDialog.class);
        click(find(dialog, JCheckBox.class, "WAVE"));
        assertTrue(dialog.getOptions().isOutputFormatUsed(0));
        click(find(dialog, JButton.class, "Cancel"));
        assertSame(options, converter.options);
        assertFalse(options.isOutputFormatUsed(0));
    }

    public void testCodecTabSettingsUsedByNextConversion() throws Exception {
        System.setProperty("rtc.converter.mp3.name", "lame");
        // What the codec tab's Browse stores
        System.setProperty("rtc.converter.mp3.path", "/usr/bin/lame");
        ConversionOptions options = options(1, false, false);
        options.setOutputFormatUsed(5, true);
        Converter converter = new Converter(options, new String[] {wav("a.wav", 1).getPath()});
        // The combo box showing lame belongs to a dialog that is never shown or confirmed, yet the
        // next conversion sees its selection.
        JComboBox encoder = (JComboBox) find(new OptionsDialog(null, "", false, options), JComboBox.class, "lame");
        encoder.setSelectedIndex(0);
        click(converter.convertButton);
        // With the first entry selected, format 5, which writes .mp3, counts as unconfigured and
        // the log ends with that message.
        assertTrue(converter.log.getText(), converter.log.getText().endsWith("MP3 Converter is not configured!\n"));
        encoder.setSelectedItem("lame");
        click(converter.convertButton);
        assertTrue(new File(dir, "out/a.mp3").length() > 0);
    }

    /**
     * Ticking MONO for WAVE and confirming both dialogs must change only the edited copy, keep
     * English as the locale, reopen the format dialog with MONO ticked, and make a stereo input
     * come out mono.
     */
    public void testFormatOptionsAndLanguageRoundTrip() throws Exception {
        ConversionOptions options = options(1, true, false);
        OptionsDialog dialog = new OptionsDialog(null, "", false, options);
        assertNotNull(find(dialog, JComboBox.class, "English"));
        // The first "..." is the WAVE options button
        clickLater(find(dialog, JButton.class, "..."));
        FormatOptionsDialog formatDialog = (FormatOptionsDialog) waitFor(FormatOptionsDialog.class);
        click(find(formatDialog, JCheckBox.class, "MONO"));
        click(find(formatDialog, JButton.class, "OK"));
        click(find(dialog, JButton.class, "OK"));
        ConversionOptions edited = dialog.getOptions();
        // Format flags are kept as a string of names, each preceded by a space.
        assertEquals(" MONO", edited.getFormatOptions(0));
        assertEquals("", options.getFormatOptions(0));
        assertEquals(Locale.ENGLISH, edited.getLocalizer().getCurrentLocale());
        assertTrue(((JCheckBox) find(new FormatOptionsDialog(null, edited, 0), JCheckBox.class, "MONO")).isSelected());

        // The chosen options reach the conversion: a stereo file comes out mono
        click(new Converter(edited, new String[] {wav("s.wav", 2).getPath()}).convertButton);
        // In a canonical WAVE header, byte 22 is the low byte of the channel count, so 1 means
        // mono.
        assertEquals(1, Files.readAllBytes(new File(dir, "out/s.wav").toPath())[22]);
    }
    public void testOutputNamedAsItsInputTakesOtherName() throws Exception {
        ConversionOptions options = options(1, true, false);
        options.setTargetSameFolder(true);
        // ULAW makes the output bytes differ from the input's, so an overwrite of the input would
        // show in the byte comparison.
        options.setFormatOptions(0, " ULAW");
        File input = wav("a.wav", 1);
        byte[] original = Files.readAllBytes(input.toPath());
        click(new Converter(options, new String[] {input.getPath()}).convertButton);
        assertTrue(Arrays.equals(original, Files.readAllBytes(input.toPath())));
        assertTrue(new File(dir, "a (WAVE).wav").length() > 0);
    }

    /**
     * Two inputs share the base name a and both go to format 7. The outputs must get distinct
     * names in the folder, and the same must hold within one archive run with no exception logged.
     */
    public void testSameBaseNamesKeptOverTheWholeConvert() throws Exception {
        ConversionOptions options = options(1, false, false);
        options.setOutputFormatUsed(7, true);
        String[] inputs = {wav("a.wav", 1).getPath(), write("a.imy", "BEGIN:IMELODY\r\nVERSION:1.2\r\nMELODY:c2\r\nEND:IMELODY\r\n").getPath()};
        click(new Converter(options, inputs).convertButton);
        assertEquals(Arrays.asList(new String[] {"a (CMX).pmd", "a.pmd"}), Arrays.asList(list(new File(dir, "out"))));
        options.setTarget(0);
        options.setOutputPath(dir.getPath());
        Converter converter = new Converter(options, inputs);
        click(converter.convertButton);
        assertFalse(converter.log.getText(), converter.log.getText().contains("Exception"));
        // No archive name is set, so the archive checked is ringtones.zip.
        ZipFile zip = new ZipFile(new File(dir, "ringtones.zip"));
        assertEquals(2, zip.size());
        zip.close();
    }

    /**
     * Formats 9 to 11 all write .mmf files, so two of them carry a version tag before the
     * extension.
     */
    public void testSmafFilesNamedMmf() throws Exception {
        ConversionOptions options = options(1, false, false);
        for (int i = 9; i <= 11; i++) options.setOutputFormatUsed(i, true);
        click(new Converter(options, new String[] {cmx("a.pmd").getPath()}).convertButton);
        assertEquals(Arrays.asList(new String[] {"a.ma2.mmf", "a.ma3.mmf", "a.mmf"}), Arrays.asList(list(new File(dir, "out"))));
    }

    /**
     * The container option picks the extension: MPEG4_CONTAINER gives .m4a and 3GP_CONTAINER gives
     * .3gp.
     */
    public void testAacContainerNamesTheFile() throws Exception {
        System.setProperty("rtc.converter.aac.name", "faac");
        System.setProperty("rtc.converter.aac.path", "stubs/faac");
        System.setProperty("rtc.converter.ffmpeg.name", "ffmpeg");
        System.setProperty("rtc.converter.ffmpeg.path", "/usr/bin/ffmpeg");
        ConversionOptions options = options(1, false, false);
        options.setOutputFormatUsed(6, true);
        options.setFormatOptions(6, " MPEG4_CONTAINER");
        File input = wav("a.wav", 1);
        click(new Converter(options, new String[] {input.getPath()}).convertButton);
        options.setFormatOptions(6, " 3GP_CONTAINER");
        click(new Converter(options, new String[] {input.getPath()}).convertButton);
        assertEquals(Arrays.asList(new String[] {"a.3gp", "a.m4a"}), Arrays.asList(list(new File(dir, "out"))));
    }
}
