package com.norvitra.rtcreator.gui;

import com.norvitra.common.GUIUtils;
import com.norvitra.rtcreator.Ringtone;
import com.norvitra.rtcreator.RingtoneConvertException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The program's main window: a list of ringtone files, converted on Convert to every output format
 * ticked in the options, into a folder or a ZIP archive. Failures are listed below the files.
 */
public class Converter extends JFrame implements ActionListener {
    static final Color DARK_COLOR = new Color(176, 196, 222);
    static final Color BACKGROUND_COLOR = new Color(232, 238, 246);

    ConversionOptions options;
    DefaultListModel files = new DefaultListModel();
    JTextArea log = new JTextArea(8, 60);
    JButton addButton;
    JButton optionsButton;
    JButton convertButton;

    /**
     * @param options conversion options
     * @param fileNames files that start in the list
     */
    public Converter(ConversionOptions options, String[] fileNames) {
        super("RTCreator"); //$NON-NLS-1$
        this.options = options;
        for (int i = 0; i < fileNames.length; i++) files.addElement(new File(fileNames[i]));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.setBackground(DARK_COLOR);
        addButton = new JButton(options.getString("TEXT_ADD_FILES") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
        optionsButton = new JButton(options.getString("TEXT_OPTIONS") + "...", GUIUtils.loadImageIcon("menu/options.png")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        convertButton = new JButton(options.getString("TEXT_CONVERT")); //$NON-NLS-1$
        JButton[] all = {addButton, optionsButton, convertButton};
        for (int i = 0; i < all.length; i++) {
            all[i].setBackground(BACKGROUND_COLOR);
            all[i].addActionListener(this);
            buttons.add(all[i]);
        }
        log.setEditable(false);
        JList list = new JList(files);
        list.setBackground(BACKGROUND_COLOR);
        getContentPane().add(buttons, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(new JScrollPane(log), BorderLayout.SOUTH);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        GUIUtils.centerWindow(this, null);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton) {
            JFileChooser fc = new JFileChooser();
            fc.setMultiSelectionEnabled(true);
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File[] chosen = fc.getSelectedFiles();
                for (int i = 0; i < chosen.length; i++) files.addElement(chosen[i]);
            }
        }
        else if (e.getSource() == optionsButton) {
            OptionsDialog dialog = new OptionsDialog(this, options);
            dialog.setVisible(true);
            if (dialog.getResult() == OptionsDialog.OK) options = dialog.getOptions();
        }
        else convert();
    }

    /**
     * Writes every file in every ticked format: target 0 into the ZIP archive in the output
     * path, any other target into the output path or the file's own folder, with a subfolder per
     * format when sorting by formats.
     */
    void convert() {
        try (ZipOutputStream zip = options.getTarget() == 0 ? new ZipOutputStream(new FileOutputStream(new File(options.getOutputPath(), options.getArchiveName()))) : null) {
            // Files written by this Convert: a name that is taken (iMelody 1.2 and 1.0 are both .imy), or that is the input, adds the type's display name
            Hashtable written = new Hashtable();
            for (int f = 0; f < files.size(); f++) {
                File file = (File) files.get(f);
                String name = file.getName().replaceFirst("\\.[^.]*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
                Ringtone ringtone;
                try {
                    ringtone = Ringtone.openRingtone(file.getPath());
                    if (options.isNonUntitled() && ringtone.getSongName().equals("")) ringtone.setSongName(name); //$NON-NLS-1$
                    ringtone = applyLimits(ringtone);
                }
                catch (Exception err) {
                    log.append(file.getName() + ": " + err + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                for (int i = 0; i < options.getTypes().length; i++) {
                    if (!options.isOutputFormatUsed(i)) continue;
                    RingtoneType type = options.getType(i);
                    String format = type.getFormat() + options.getFormatOptions(i);
                    // AAC packed into a container is named after the container
                    String extension = format.indexOf(" MPEG4_CONTAINER") >= 0 ? "m4a" : format.indexOf(" 3GP_CONTAINER") >= 0 ? "3gp" : type.getExtension(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    File dir = zip != null ? null : options.isTargetSameFolder() ? file.getAbsoluteFile().getParentFile() : new File(options.getOutputPath());
                    if (dir != null && options.isSortByFormats()) dir = new File(dir, type.getDisplayName());
                    String outName = name + "." + extension; //$NON-NLS-1$
                    File outFile = new File(dir, outName).getAbsoluteFile();
                    if (written.containsKey(outFile) || zip == null && outFile.equals(file.getAbsoluteFile())) {
                        outName = name + " (" + type.getDisplayName() + ")." + extension; //$NON-NLS-1$ //$NON-NLS-2$
                        outFile = new File(dir, outName).getAbsoluteFile();
                    }
                    written.put(outFile, type);
                    try {
                        byte[] bytes = (options.isSizeLimited() ? ringtone.limit(format, options.getSizeLimit()) : ringtone).getRingtoneBytes(format);
                        // Converters give an empty array for a ringtone their format can't hold
                        if (bytes.length == 0) throw new RingtoneConvertException("Nothing to write in this format"); //$NON-NLS-1$
                        if (zip != null) {
                            zip.putNextEntry(new ZipEntry(outName));
                            zip.write(bytes);
                        }
                        else {
                            dir.mkdirs();
                            FileOutputStream out = new FileOutputStream(outFile);
                            out.write(bytes);
                            out.close();
                        }
                        log.append(file.getName() + " -> " + outName + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    catch (Exception err) {
                        log.append(file.getName() + " -> " + type.getDisplayName() + ": " + err + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }
            }
        }
        catch (IOException err) {
            log.append(err + "\n"); //$NON-NLS-1$
        }
    }

    /**
     * The ringtone with the limits of the options applied, but the size limit, which depends on
     * the format written: time limit, silence, fades, loop count, volume, channels, tracks and
     * vibration.
     */
    Ringtone applyLimits(Ringtone ringtone) {
        if (options.isTimeLimited()) ringtone = ringtone.limitTime(options.getTimeLimitLeft(), options.getTimeLimitRight());
        if (options.isTrimmed()) ringtone = ringtone.trim();
        if (options.isTimeLimited() && options.getFadeOutTime() > 0) ringtone = ringtone.fade(options.getFadeOutTime());
        if (options.isTimeLimited() && options.getFadeInTime() > 0) ringtone = ringtone.fadeIn(options.getFadeInTime());
        if (options.isLoopCountFlag()) ringtone.setLoopCount(options.getLoopCount());
        if (options.isVolumeChanged()) ringtone.setSongVolume(options.getVolumeString());
        if (options.isChannelLimited()) ringtone = ringtone.truncateChannels(options.getChannelLimit(), options.isPercussionsMono());
        if (options.isTrackLimited()) ringtone = ringtone.truncateTracks(options.getTrackLimit(), options.getPercussionInstrumentsLimit());
        if (options.isVibratones()) ringtone.makeVibraPart();
        return ringtone;
    }

    /**
     * Starts the program.
     * @param args ringtone files to put in the list
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Converter(new ConversionOptions(), args).setVisible(true);
            }
        });
    }
}
