/*
 * Builds a tabbed Swing dialog for editing a copy of the ringtone conversion options: output
 * formats, output location and target, size, time, channel and track limits, vibration and volume,
 * external codec choices, interface language and plugin settings. The constructor clones the
 * options it receives, and almost every control's listener writes straight into that copy. The
 * format check boxes and option buttons take their state from the copy through custom button
 * models. Vibration support links several controls: selecting formats or turning vibration on runs
 * getFormatsWithoutVibration and createConfirmMessageDialog, which may clear formats, switch
 * vibration off, or make the caller roll back. The OK button validates the typed values, stores
 * them, sets the result to OK and disposes the dialog, after which the caller reads getResult and
 * getOptions; codec choices bypass the options and go to system properties at once.
 */
package com.norvitra.rtcreator.gui;

import com.norvitra.common.GUIUtils;
import com.norvitra.common.plugin.Plugin;
import com.norvitra.common.plugin.PluginManager;
import com.norvitra.rtcreator.Environment;
import com.norvitra.rtcreator.codecs.AACConverter;
import com.norvitra.rtcreator.codecs.AACParser;
import com.norvitra.rtcreator.codecs.AMRConverter;
import com.norvitra.rtcreator.codecs.AMRParser;
import com.norvitra.rtcreator.codecs.AMRWBConverter;
import com.norvitra.rtcreator.codecs.AMRWBParser;
import com.norvitra.rtcreator.codecs.MP3Converter;
import com.norvitra.rtcreator.codecs.MP3Parser;
import com.norvitra.rtcreator.codecs.QCPConverter;
import com.norvitra.rtcreator.codecs.QCPParser;
import com.norvitra.rtcreator.plugins.ConversionStrategyPlugin;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog which allow to set up conversions options.
 */
public class OptionsDialog extends JDialog {
	/**
	 * Dialog result options mean OK button pressed.
	 */
    public final static int OK     = 1;
    /**
     * Dialog result options mean CANCEL button pressed.
     */
    public final static int CANCEL = 0; 

    /**
     * Working copy of the conversion options, cloned in the constructor. Listeners write into it
     * as controls change, and the format models read it on every paint. A format sub-dialog can
     * replace it, so code that keeps its own reference to the old object would miss that
     * replacement.
     */
    ConversionOptions options;
    /**
     * Set to OK or CANCEL when a button closes the dialog. As an int field it starts at 0, which
     * equals CANCEL, so closing the window through its frame leaves the result as CANCEL.
     */
    int result;
    /**
     * Content pane, kept so that listeners can use it as the parent of message and file chooser
     * dialogs.
     */
    Container cp;
    
    JTextField pathText;
    JTextField archiveNameText;
    JButton browsePathButton;
    /**
     * Vibration check box, kept as a field because the select buttons, createConfirmMessageDialog
     * and FormatCheckListener all set it to match options after the user answers a vibration
     * prompt.
     */
    JCheckBox cbVibratones;
    JCheckBox cbVolume;
    JTextField volumeTextField;
    /**
     * Locale picked in the language combo box. It is held here and passed to the localizer only
     * when OK is pressed, so choosing a language and then cancelling leaves the localizer as it
     * was.
     */
    Locale     currentLocale;
    
    /**
     * Placeholder shown as the first entry of every codec combo box. Selecting it stores an empty
     * string in the codec name property, not this text.
     */
    private final String NONE = "------"; //$NON-NLS-1$
    
	/**
	 * Constructs new dialog.
	 * @param parentFrame parent frame. 
	 * @param options conversions options
	 * @throws java.awt.HeadlessException
	 */
	public OptionsDialog(Frame parentFrame, ConversionOptions options) throws HeadlessException {
		// Uses the localized TEXT_OPTIONS string as the title and always makes the dialog modal,
		// so setVisible(true) blocks until OK or Cancel disposes it.
		this(parentFrame, options.getString("TEXT_OPTIONS"), true, options); //$NON-NLS-1$
	}
    
	/**
	 * Constructs new dialog.
	 * @param parentFrame parent frame.
     * @param title dialog caption 
	 * @param modal modality flag
     * @param options conversions options
	 * @throws java.awt.HeadlessException
	 */    
	public OptionsDialog(Frame parentFrame, String title, boolean modal, ConversionOptions options) throws HeadlessException {
		// Builds the tabs in a fixed order: output formats, project target, limitations, external
		// codecs, interface language and, when plugins are loaded, plugins. Tool tips are later
		// assigned by tab position, so inserting or reordering tabs here means shifting those
		// indices too.
		super(parentFrame, title, modal);
        
        // Clones conversions options
        this.options = (ConversionOptions)options.clone();
        
        // The starting locale comes from the copy's localizer. The language combo box may
        // overwrite currentLocale, and OK writes it back.
        currentLocale = this.options.getLocalizer().getCurrentLocale();
        
        // Gets content pane
        cp = getContentPane();
        cp.setLayout(new BorderLayout());
        cp.setBackground(Converter.DARK_COLOR);
        
        // Changes selected tab colot
        UIManager.put("TabbedPane.selected", Converter.BACKGROUND_COLOR); //$NON-NLS-1$
        
        // Creates tabs
        //--------------------------
        JTabbedPane tabs = new JTabbedPane();
        // The selected-tab colour set through UIManager just above is a global look-and-feel
        // default. It therefore applies to this and to every tabbed pane created later in the
        // application, not only to this dialog.
        tabs.setBackground(Converter.DARK_COLOR);
        
        //--------------------------
        // Output formats selection
        //--------------------------
        RingtoneType[] types = this.options.getTypes();               // Gets ringtone types
        
        int columnsCount = 3;        // Output formats check boxes columns count
        // Ceiling of types.length divided by columnsCount. With 7 types this is (6 / 3) + 1 = 3
        // rows, and with 6 types it is (5 / 3) + 1 = 2. With no types, -1 / 3 truncates to 0 in
        // Java, which gives 1 row and no check boxes.
        int rowsCount = ((types.length - 1) / columnsCount) + 1;      // Output formats check boxes rows cont
        JPanel outputFormatsCheckBoxesPanel = new JPanel(new GridLayout(rowsCount, columnsCount)); // Output formats check boxes panel
        outputFormatsCheckBoxesPanel.setBackground(Converter.BACKGROUND_COLOR);
        
        // Creates check boxes for output formats
        final JCheckBox outputFormatsCheckBoxes[] = new JCheckBox[types.length];
        final JButton   outputFormatsButtons[] = new JButton[types.length];
        // The grid fills row by row, but the formats should read column by column. The index
        // starts one row-step below zero, advances by rowsCount, and wraps to the top of the next
        // column. With 7 types, 3 columns and 3 rows, the order is 0, 3, 6, 1, 4, 2, 5. Slot i of
        // the arrays is the grid position, and the type it shows is typeIndex.
        int typeIndex = -rowsCount;
        // Runs once per type, so each type gets exactly one check box and at most one options
        // button, both stored at the grid slot i.
        for (int i = 0; i < outputFormatsCheckBoxes.length; i++) {
        	// Grid is filled row by row, so pick types so that they are listed column by column
        	typeIndex += rowsCount;
        	// An index past the end stands for a cell in a short column. A blank panel fills that
        	// cell unless the grid is at the start of a row, where the missing cell would lie
        	// beyond the last column. In the 7-type case, i = 5 gives index 7, so a filler sits
        	// under type 6 and type 2 drops to the next row. typeIndex % rowsCount + 1 then moves
        	// to the type that heads the next row.
        	if (typeIndex >= types.length) {
        		if (i % columnsCount != 0) {
        			JPanel fillerPanel = new JPanel();
        			fillerPanel.setBackground(Converter.BACKGROUND_COLOR);
        			outputFormatsCheckBoxesPanel.add(fillerPanel);
        		}
        		typeIndex %= rowsCount;
        		typeIndex++;
        	}
            // Labelled with the type's display name. A JCheckBox uses its text as the action
            // command by default, and FormatCheckListener compares that command against the three
            // names it exempts from the vibration prompt.
            outputFormatsCheckBoxes[i] = new JCheckBox(types[typeIndex].getDisplayName(), this.options.isOutputFormatUsed(typeIndex));
            // One listener per check box. It keeps the type index, not the grid slot, and is later
            // given the matching options button so that button can be repainted whenever the
            // format is toggled.
            FormatCheckListener listener = new FormatCheckListener(typeIndex);
            outputFormatsCheckBoxes[i].addActionListener(listener);
            // Installing FormatCheckBoxModel supersedes the initial selected value given to the
            // constructor, because its isSelected reads options on every call. The action listener
            // is registered on the button rather than the model, so it survives the model swap.
            outputFormatsCheckBoxes[i].setModel(new FormatCheckBoxModel(typeIndex));
            outputFormatsCheckBoxes[i].setBackground(Converter.BACKGROUND_COLOR);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panel.setBackground(Converter.BACKGROUND_COLOR);
            panel.add(outputFormatsCheckBoxes[i]);
            
            // Create button with format options
            if (types[typeIndex].getOptionCount() > 0) {
            	//Create new button
            	outputFormatsButtons[i] = new FormatOptionsButton(typeIndex);
            	//Set listener
            	listener.setButton(outputFormatsButtons[i]);
            	//Set button margins and border
            	outputFormatsButtons[i].setMargin(new Insets(0, 0, 0, 0));
            	outputFormatsButtons[i].setBorder(BorderFactory.createLineBorder(Converter.DARK_COLOR));
                //Set model
            	outputFormatsButtons[i].setModel(new FormatButtonModel(typeIndex));
            	// The button's FormatButtonModel reports it as enabled only while its format is
            	// selected and the type is enabled, so it greys out when the format is cleared,
            	// once a repaint happens.
            	outputFormatsButtons[i].setBackground(Converter.BACKGROUND_COLOR);
            	outputFormatsButtons[i].setToolTipText(this.options.getString("TEXT_EDIT_FORMAT_OPTIONS"));
            	panel.add(outputFormatsButtons[i]);
            }
            outputFormatsCheckBoxesPanel.add(panel);
        }
        
        // Creates 'Select All', 'Clear All', 'Select Note-Based', 'Select Wave-Based' buttons
        JPanel outputFormatsSelectButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        outputFormatsSelectButtonsPanel.setBackground(Converter.BACKGROUND_COLOR);
        
        // Creates 'Select All' button
        JButton selectAllButton = new JButton(this.options.getString("TEXT_SELECT_ALL"), GUIUtils.loadImageIcon("options/select.png")); //$NON-NLS-1$ //$NON-NLS-2$
        selectAllButton.setBackground(Converter.BACKGROUND_COLOR);
        // Turns every format on. It first snapshots the format flags and the vibration flag, so
        // that if vibration is on and the user cancels the exclusion prompt, both can be put back
        // exactly.
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // System.arraycopy into a new array keeps the snapshot from sharing storage with
                // the array returned by getOutputFormats.
                boolean[] tempFormats = new boolean[(OptionsDialog.this).options.getOutputFormats().length];
                System.arraycopy((OptionsDialog.this).options.getOutputFormats(), 0, tempFormats, 0, (OptionsDialog.this).options.getOutputFormats().length);
                boolean tempVibratones = OptionsDialog.this.options.isVibratones();
                for (int i = 0; i < (OptionsDialog.this).options.getTypes().length; i++) {
                    (OptionsDialog.this).options.setOutputFormatUsed(i, true);
                    // Repaints box i; over the whole loop every box re-reads its flag.
                    outputFormatsCheckBoxes[i].updateUI();
                    if(outputFormatsButtons[i] != null) outputFormatsButtons[i].updateUI(); 
                }
                // Prompts only when vibration is on and at least one selected format is outside
                // the exempt list. Yes lets createConfirmMessageDialog clear those formats, and No
                // switches vibration off and keeps every format selected.
                if ((OptionsDialog.this).options.isVibratones()) {
                    if ((OptionsDialog.this).getFormatsWithoutVibration().length() != 0) {
                        int res =OptionsDialog.this.createConfirmMessageDialog(OptionsDialog.this.getFormatsWithoutVibration() + "Do you want to exclude shown formats?\n", "Select choice", outputFormatsCheckBoxes); //$NON-NLS-1$ //$NON-NLS-2$
                        // -1 means the prompt was cancelled or closed. The saved flags are
                        // restored, and the vibration check box is set to match.
                        if (res==-1) 
                        {
                        	(OptionsDialog.this).options.setOutputFormats(tempFormats);
                        	(OptionsDialog.this).options.setVibratones(tempVibratones);
                        	cbVibratones.setSelected(tempVibratones);
                        	cbVibratones.updateUI();
                        }
                        // The whole grid is repainted in every answer branch, because each check
                        // box draws its selection from options and the prompt may have changed
                        // several flags.
                        outputFormatsCheckBoxesPanel.updateUI();
                    }
                }
            }
        });
        selectAllButton.setToolTipText(this.options.getString("TEXT_SELECT_ALL_OUTPUT_FORMATS")); //$NON-NLS-1$
        outputFormatsSelectButtonsPanel.add(selectAllButton);
        
        // Creates 'Clear All' button
        JButton clearAllButton = new JButton(this.options.getString("TEXT_CLEAR_ALL"), GUIUtils.loadImageIcon("options/clear.png")); //$NON-NLS-1$ //$NON-NLS-2$
        clearAllButton.setBackground(Converter.BACKGROUND_COLOR);
        clearAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // No vibration prompt is needed, because clearing leaves no selected format that
                // could lack vibration. Each check box and options button is repainted so that the
                // greyed state of the buttons follows the cleared flags.
                for (int i = 0; i < (OptionsDialog.this).options.getTypes().length; i++) {
                    (OptionsDialog.this).options.setOutputFormatUsed(i, false);
                    outputFormatsCheckBoxes[i].updateUI();
                    if(outputFormatsButtons[i] != null) outputFormatsButtons[i].updateUI();
                }
            }
        });
        clearAllButton.setToolTipText(this.options.getString("TEXT_DESELECT_ALL_OUTPUT_FORMATS")); //$NON-NLS-1$
        outputFormatsSelectButtonsPanel.add(clearAllButton);
        
        // Creates 'Select Note-Based' and 'Select Wave-Based' buttons
        if (Environment.getConverterOutput() != 1) {
            // 'Select Note-Based' button
            JButton selectNoteBasedButton = new JButton(this.options.getString("TEXT_NOTE_BASED_RINGTONES"), GUIUtils.loadImageIcon("options/note.png")); //$NON-NLS-1$ //$NON-NLS-2$
            selectNoteBasedButton.setBackground(Converter.BACKGROUND_COLOR);
            // Selects exactly the note-based types, using isNoteBased on each RingtoneType, and
            // clears all the others. Like Select All, it snapshots the flags first so that a
            // cancelled vibration prompt can undo the change.
            selectNoteBasedButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    boolean[] tempFormats = new boolean[(OptionsDialog.this).options.getOutputFormats().length];
                    System.arraycopy((OptionsDialog.this).options.getOutputFormats(), 0, tempFormats, 0, (OptionsDialog.this).options.getOutputFormats().length);
                    boolean tempVibratones = OptionsDialog.this.options.isVibratones();
                    RingtoneType[] ringtoneTypes = (OptionsDialog.this).options.getTypes();
                    for (int i = 0; i < ringtoneTypes.length; i++) {
                        (OptionsDialog.this).options.setOutputFormatUsed(i, ringtoneTypes[i].isNoteBased());
                        outputFormatsCheckBoxes[i].updateUI();
                        if(outputFormatsButtons[i] != null) outputFormatsButtons[i].updateUI();
                    }
                    // Both tests sit in one condition, so the prompt appears only when vibration
                    // is on and the list of selected formats without vibration is not empty.
                    if ((OptionsDialog.this).options.isVibratones() && (OptionsDialog.this).getFormatsWithoutVibration().length() != 0) {
                        int res =OptionsDialog.this.createConfirmMessageDialog(OptionsDialog.this.getFormatsWithoutVibration() + "Do you want to exclude these formats?\n", "Select choice", outputFormatsCheckBoxes); //$NON-NLS-1$ //$NON-NLS-2$
                        if (res==-1) 
                        {
                        	(OptionsDialog.this).options.setOutputFormats(tempFormats);
                        	(OptionsDialog.this).options.setVibratones(tempVibratones);
                        	cbVibratones.setSelected(tempVibratones);
                        	cbVibratones.updateUI();
                        }
                        outputFormatsCheckBoxesPanel.updateUI();
                    }
                }
            });
            selectNoteBasedButton.setToolTipText(this.options.getString("TEXT_SELECT_NOTE_BASED_RINGTONES")); //$NON-NLS-1$
            outputFormatsSelectButtonsPanel.add(selectNoteBasedButton);
            
            // 'Select Wave-Based' button
            JButton selectWaveBasedButton = new JButton(this.options.getString("TEXT_PCM_RINGTONES"), GUIUtils.loadImageIcon("options/pcm.png")); //$NON-NLS-1$ //$NON-NLS-2$
            selectWaveBasedButton.setBackground(Converter.BACKGROUND_COLOR);
            // Selects exactly the wave-based types, using isWaveBased, and clears the rest. It
            // uses the same snapshot-and-restore pattern when the vibration prompt is cancelled.
            selectWaveBasedButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    boolean[] tempFormats = new boolean[(OptionsDialog.this).options.getOutputFormats().length];
                    System.arraycopy((OptionsDialog.this).options.getOutputFormats(), 0, tempFormats, 0, (OptionsDialog.this).options.getOutputFormats().length);
                    boolean tempVibratones = OptionsDialog.this.options.isVibratones();
                    RingtoneType[] ringtoneTypes = (OptionsDialog.this).options.getTypes();
                    for (int i = 0; i < ringtoneTypes.length; i++) {
                        (OptionsDialog.this).options.setOutputFormatUsed(i, ringtoneTypes[i].isWaveBased());
                        outputFormatsCheckBoxes[i].updateUI();
                        if(outputFormatsButtons[i] != null) outputFormatsButtons[i].updateUI();
                    }
                    // Here the prompt depends only on the vibration flag. Its text begins with
                    // whatever getFormatsWithoutVibration returns, and that may be empty.
                    if ((OptionsDialog.this).options.isVibratones()) {
                        int res =OptionsDialog.this.createConfirmMessageDialog(OptionsDialog.this.getFormatsWithoutVibration() + "Do you want to exclude these formats?\n", "Select choice", outputFormatsCheckBoxes); //$NON-NLS-1$ //$NON-NLS-2$
                        if (res==-1) 
                        {
                        	(OptionsDialog.this).options.setOutputFormats(tempFormats);
                        	(OptionsDialog.this).options.setVibratones(tempVibratones);
                        	cbVibratones.setSelected(tempVibratones);
                        	cbVibratones.updateUI();
                        }

                        outputFormatsCheckBoxesPanel.updateUI();
                    }
                }
            });
            selectWaveBasedButton.setToolTipText(this.options.getString("TEXT_PCM_FORMATS")); //$NON-NLS-1$
            outputFormatsSelectButtonsPanel.add(selectWaveBasedButton);
        }
        
        // Creates 'Output Formats' panel
        JPanel outputFormatsPanel = new JPanel(new BorderLayout());
        outputFormatsPanel.setBackground(Converter.BACKGROUND_COLOR);
        outputFormatsPanel.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_OUTPUT_FORMATS"))); //$NON-NLS-1$
        outputFormatsPanel.add(outputFormatsCheckBoxesPanel, BorderLayout.CENTER);
        outputFormatsPanel.add(outputFormatsSelectButtonsPanel, BorderLayout.SOUTH);
        
        tabs.add(this.options.getString("TEXT_OUTPUT_FORMATS"), outputFormatsPanel);
        
        //---------------
        // Output path
        //---------------
        
        // Creates panel for output path selection
        JPanel outputPanel = new JPanel(new GridLayout(4, 1));       
        outputPanel.setBackground(Converter.BACKGROUND_COLOR);
        
        JPanel panelPath = new JPanel(new GridLayout(2, 1));
        panelPath.setBackground(Converter.BACKGROUND_COLOR);
        panelPath.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_OUTPUT_PATH"))); //$NON-NLS-1$
        
        //Creates panel for storage specification
        JPanel panelLocation = new JPanel(new GridLayout(1, 3));
        panelLocation.setBackground(Converter.BACKGROUND_COLOR);
        
        // Creates 'Same Folder' checkbox
        final JCheckBox cbSameFolder = new JCheckBox(this.options.getString("TEXT_SAME_FOLDER"), this.options.isTargetSameFolder()); //$NON-NLS-1$
        // Ticking 'same folder' disables the path field and the browse button and stores the flag.
        // The stored output path is not touched, so unticking brings the same path back into use.
        cbSameFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (((JCheckBox)e.getSource()).isSelected()) {
                    (OptionsDialog.this).browsePathButton.setEnabled(false);
                    (OptionsDialog.this).pathText.setEnabled(false);
                    (OptionsDialog.this).options.setTargetSameFolder(true);
                }
                else {
                    (OptionsDialog.this).browsePathButton.setEnabled(true);
                    (OptionsDialog.this).pathText.setEnabled(true);
                    (OptionsDialog.this).options.setTargetSameFolder(false);
                }
            }
        });
        
        // Creates 'Sort by formats' checkbox
        final JCheckBox cbSortByFormats = new JCheckBox(this.options.getString("TEXT_SORT_BY_FORMATS"), this.options.isSortByFormats()); //$NON-NLS-1$
        // Sorting into per-format folders is offered only for target 1, the output folder. For any
        // other target the box is forced off and the stored flag cleared, so a true value left
        // over from a folder target is not carried into a ZIP or plugin target.
        if (this.options.getTarget() != 1) {
            cbSortByFormats.setSelected(false);
            cbSortByFormats.setEnabled(false);
            this.options.setSortByFormats(false);
        }
        else {
            cbSortByFormats.setEnabled(true);
        }
        cbSortByFormats.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (((JCheckBox)e.getSource()).isSelected()) {
                    (OptionsDialog.this).options.setSortByFormats(true);
                }
                else {
                    (OptionsDialog.this).options.setSortByFormats(false);
                }
            }
        });
        
        // Makes changes in storage panel
        cbSameFolder.setBackground(Converter.BACKGROUND_COLOR);
        cbSortByFormats.setBackground(Converter.BACKGROUND_COLOR);
        panelLocation.add(cbSameFolder);
        panelLocation.add(cbSortByFormats);
        JPanel emptyPanel = new JPanel();
        emptyPanel.setBackground(Converter.BACKGROUND_COLOR);
        panelLocation.add(emptyPanel);
        panelLocation.add(emptyPanel);
        panelPath.add(panelLocation);
        
        // Creates panel for specifying paths
        JPanel panelPathField = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelPathField.setBackground(Converter.BACKGROUND_COLOR);
        
        // Creates 'Path' text field
        pathText = new JTextField(this.options.getOutputPath(), 40);
        // The path field is read-only. The output path changes only through the Browse button,
        // which writes options first and then copies the value back here.
        pathText.setEditable(false);
        pathText.setBackground(Converter.BACKGROUND_COLOR);
        
        // Creates 'Browse' button
        browsePathButton = new JButton(this.options.getString("TEXT_BROWSE") + "...", GUIUtils.loadImageIcon("options/browse.png")); //$NON-NLS-1$ //$NON-NLS-2$
        browsePathButton.setBackground(Converter.BACKGROUND_COLOR);
        browsePathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens at the stored output path and accepts directories only. The accept-all
                // filter is removed, so the custom directory filter is the only choice.
                JFileChooser fc = new JFileChooser((OptionsDialog.this).options.getOutputPath());
                fc.setAcceptAllFileFilterUsed(false);
                fc.setDialogTitle((OptionsDialog.this).options.getString("TEXT_CHOOSE_OUTPUT_DIRECTORY")); //$NON-NLS-1$
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                FileFilter directoryFilter = new FileFilter() {
                    public boolean accept(File f) {
                        return f.isDirectory();
                    }

                    public String getDescription() {
                        return (OptionsDialog.this).options.getString("TEXT_DIRECTORIES"); //$NON-NLS-1$
                    }
                };
                fc.setFileFilter(directoryFilter);
                // Only an approved choice changes anything; cancelling the chooser leaves the path
                // as it was.
                if (fc.showOpenDialog((OptionsDialog.this).cp) == JFileChooser.APPROVE_OPTION) {
                    (OptionsDialog.this).options.setOutputPath(fc.getSelectedFile().getPath());
                    (OptionsDialog.this).pathText.setText((OptionsDialog.this).options.getOutputPath());
                }
            }
        });
        
        // Makes changes in panel for specifying paths
        pathText.setToolTipText(this.options.getString("TEXT_OUTPUT_STORAGE_DIRECTORY")); //$NON-NLS-1$
        browsePathButton.setToolTipText(this.options.getString("TEXT_CHOOSE_OUTPUT_DIRECTORY")); //$NON-NLS-1$
        panelPathField.add(pathText);
        panelPathField.add(browsePathButton);
        panelPath.add(panelPathField);       
        outputPanel.add(panelPath);
        
        // Creates panel for untitled ringtones
        JPanel untitledPanel = new JPanel(new BorderLayout());
        untitledPanel.setBackground(Converter.BACKGROUND_COLOR);
        untitledPanel.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_RINGTONE_TITLE"))); //$NON-NLS-1$
        
        // 'Use file name instead of untitled' checkbox
        final JCheckBox cbUntitled = new JCheckBox(this.options.getString("TEXT_FILE_NAME_INSTEAD_OF_UNTITLED"), this.options.isNonUntitled()); //$NON-NLS-1$
        cbUntitled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (((JCheckBox)e.getSource()).isSelected()) {
                    (OptionsDialog.this).options.setNonUntitled(true);
                }
                else {
                    (OptionsDialog.this).options.setNonUntitled(false);
                }
            }
        });
        
        // Makes changes in panel for untitled ringtones
        cbUntitled.setBackground(Converter.BACKGROUND_COLOR);
        untitledPanel.add(cbUntitled, BorderLayout.CENTER);
        outputPanel.add(untitledPanel);
        
        // Creates panel for project output target
        JPanel targetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        targetPanel.setBackground(Converter.BACKGROUND_COLOR);
        targetPanel.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_PROJECT_TARGET"))); //$NON-NLS-1$
        
        // Creates 'ZIP Archive' and 'Folder' radio buttons for output target choice
        ButtonGroup bgTarget = new ButtonGroup();
        
        // Creates 'ZIP Archive' radio button
        final JRadioButton rbZipArchive = new JRadioButton(this.options.getString("TEXT_ZIP_ARCHIVE")); //$NON-NLS-1$
        rbZipArchive.setBackground(Converter.BACKGROUND_COLOR);
        // Target 0 is the ZIP archive. The archive name becomes editable, and sort-by-formats is
        // switched off and disabled, the same rule the constructor applies.
        rbZipArchive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                (OptionsDialog.this).options.setTarget(0);
                (OptionsDialog.this).archiveNameText.setEditable(true);
                (OptionsDialog.this).archiveNameText.setEnabled(true);
                cbSortByFormats.setSelected(false);
                cbSortByFormats.setEnabled(false);
                (OptionsDialog.this).options.setSortByFormats(false);
            }
        });
        
        // Creates 'Folder' radio button
        final JRadioButton rbTargetFolder = new JRadioButton(this.options.getString("TEXT_OUTPUT_FOLDER")); //$NON-NLS-1$
        rbTargetFolder.setBackground(Converter.BACKGROUND_COLOR);
        // Target 1 is the output folder. The archive name is disabled and sort-by-formats is
        // enabled but not ticked, so its stored flag stays false until the user ticks it.
        rbTargetFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                (OptionsDialog.this).options.setTarget(1);
                (OptionsDialog.this).archiveNameText.setEditable(false);
                (OptionsDialog.this).archiveNameText.setEnabled(false);
                cbSortByFormats.setEnabled(true);
            }
        });
        
        // Makes changes in panel for project output target
        rbZipArchive.setSelected(this.options.getTarget() == 0);
        // Selection is set before the buttons join the group. When the stored target is neither 0
        // nor 1, neither built-in button is selected here, and a plugin button below may take the
        // selection.
        rbTargetFolder.setSelected(this.options.getTarget() == 1);
        bgTarget.add(rbZipArchive);
        bgTarget.add(rbTargetFolder);
        targetPanel.add(rbZipArchive);
        targetPanel.add(rbTargetFolder);
        
        // Adds external output strategy plugins
        Plugin plugins[] = PluginManager.getLoadedPlugins();
        // Each loaded ConversionStrategyPlugin adds a radio button to the same group, and its
        // strategy id becomes the target value. ButtonGroup keeps the first selected button added,
        // so a plugin whose id matched an earlier button's target would not show as selected.
        for (int i=0; i<plugins.length; i++) {
        	// Process ConversionStrategyPlugin plugins
        	if(plugins[i] instanceof ConversionStrategyPlugin) {
        		// Creates 'User strategy' radio button
        		final ConversionStrategyPlugin strategyPlugin = (ConversionStrategyPlugin)plugins[i];
        		final JRadioButton rbStrategy = new JRadioButton(strategyPlugin.getStrategyName());
                rbStrategy.setBackground(Converter.BACKGROUND_COLOR);
                rbStrategy.addActionListener(new ActionListener() {
                    // Plugin targets switch sort-by-formats off as the ZIP target does, but they
                    // also disable the archive name.
                    public void actionPerformed(ActionEvent e) {
                        (OptionsDialog.this).options.setTarget(strategyPlugin.getStrategyId());
                        (OptionsDialog.this).archiveNameText.setEditable(false);
                        (OptionsDialog.this).archiveNameText.setEnabled(false);
                        cbSortByFormats.setSelected(false);
                        cbSortByFormats.setEnabled(false);
                        (OptionsDialog.this).options.setSortByFormats(false);
                    }
                });                
                rbStrategy.setSelected(this.options.getTarget() == strategyPlugin.getStrategyId());
                bgTarget.add(rbStrategy);
                targetPanel.add(rbStrategy);        		
        	}
        }
                
        outputPanel.add(targetPanel);
        
        // Creates 'Archive name' panel
        JPanel panelArchiveName = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelArchiveName.setBackground(Converter.BACKGROUND_COLOR);

        // Adds text field 'Archive name'
        JLabel lblArchiveName = new JLabel(this.options.getString("TEXT_ARCHIVE_FILE_NAME") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
        panelArchiveName.add(lblArchiveName);
        // Enabled and editable only for target 0. Its text is still read on OK and stored as the
        // archive name, whatever the target.
        archiveNameText = new JTextField(this.options.getArchiveName(), 20); // Archive name text field
        archiveNameText.setEnabled(this.options.getTarget() == 0);
        archiveNameText.setEditable(this.options.getTarget() == 0);
        panelArchiveName.add(archiveNameText);
        
        outputPanel.add(panelArchiveName);
        tabs.add(this.options.getString("TEXT_PROJECT_TARGET"), outputPanel); //$NON-NLS-1$
        
        //--------------------
        // Ringtone limitation
        //--------------------
        
        JPanel limitPanel = new JPanel(new BorderLayout());
        
        JPanel topPanel = new JPanel(new GridLayout(2,2));
        topPanel.setBackground(Converter.BACKGROUND_COLOR);
        
        // Creates panel for size limit
        JPanel panelSizeLimit = new JPanel(new GridLayout(3, 1));
        panelSizeLimit.setBackground(Converter.BACKGROUND_COLOR);
        panelSizeLimit.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_SIZE_LIMITATION"))); //$NON-NLS-1$
        
        // Filled from the stored size limit even while limiting is off. The value is shown and is
        // still validated on OK.
        final JTextField textFieldSizeLimit = new JTextField(7);
        textFieldSizeLimit.setText(String.valueOf(this.options.getSizeLimit()));
        textFieldSizeLimit.setEnabled(this.options.isSizeLimited());
        
        // Adds 'Size limit' flag
        final JCheckBox cbSizeLimit = new JCheckBox(this.options.getString("TEXT_SIZE_LIMIT"), this.options.isSizeLimited()); //$NON-NLS-1$
        cbSizeLimit.setBackground(Converter.BACKGROUND_COLOR);
        // Flips the stored flag rather than reading the check box. The two agree because the box
        // starts from the same stored value.
        cbSizeLimit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                (OptionsDialog.this).options.setSizeLimited(!(OptionsDialog.this).options.isSizeLimited());
                textFieldSizeLimit.setEnabled((OptionsDialog.this).options.isSizeLimited());
            }
        });        
        panelSizeLimit.add(cbSizeLimit);
        
        // Creates panel for size limiation settings
        JPanel panelSize = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelSize.setBackground(Converter.BACKGROUND_COLOR);
        
        // Adds text
        JLabel lblMaxSize = new JLabel(this.options.getString("TEXT_MAX_SIZE") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
        panelSize.add(lblMaxSize);
        panelSize.add(textFieldSizeLimit);
        // TEXT_X_BYTES is a MessageFormat pattern. Its number slot is filled with an empty string,
        // so only the surrounding text of the pattern shows as a unit label after the field; the
        // millisecond, channel and track labels below work the same way.
        JLabel lblBytes = new JLabel(MessageFormat.format(this.options.getString("TEXT_X_BYTES"), new Object[] {""})); //$NON-NLS-1$ //$NON-NLS-2$
        panelSize.add(lblBytes);
        
        panelSizeLimit.add(panelSize);
        panelSizeLimit.add(new JLabel());
        topPanel.add(panelSizeLimit);
        
        // Creates panel for time limitation
        JPanel panelTimeLimit = new JPanel(new GridLayout(3, 1));
        panelTimeLimit.setBackground(Converter.BACKGROUND_COLOR);
        panelTimeLimit.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_TIME_LIMITATION"))); //$NON-NLS-1$
        
        // Creates 'Left limit' text
        final JTextField textFieldTimeLimitLeft = new JTextField(7);
        textFieldTimeLimitLeft.setText(String.valueOf(this.options.getTimeLimitLeft()));
        textFieldTimeLimitLeft.setEnabled(this.options.isTimeLimited());
        
        // Creates 'Right limit' text
        final JTextField textFieldTimeLimitRight = new JTextField(7);
        textFieldTimeLimitRight.setText(String.valueOf(this.options.getTimeLimitRight()));
        textFieldTimeLimitRight.setEnabled(this.options.isTimeLimited());
        
        // Creates check box 'Limit melody time'
        final JCheckBox cbTimeLimit = new JCheckBox(this.options.getString("TEXT_TIME_LIMIT"), this.options.isTimeLimited()); //$NON-NLS-1$
        cbTimeLimit.setBackground(Converter.BACKGROUND_COLOR);
        
        // Fade time parameters
        final JSpinner fadeOutSpinner = new JSpinner(new SpinnerNumberModel(this.options.getFadeOutTime(), 0, 100000, 100)); //$NON-NLS-1$
        // The fade spinners allow 0 to 100000 in steps of 100. SpinnerNumberModel throws
        // IllegalArgumentException if the stored fade time lies outside that range, so options
        // must hold a value within it.
        fadeOutSpinner.setEnabled(this.options.isTimeLimited());
        final JSpinner fadeInSpinner = new JSpinner(new SpinnerNumberModel(this.options.getFadeInTime(), 0, 100000, 100)); //$NON-NLS-1$
        fadeInSpinner.setEnabled(this.options.isTimeLimited());
                
        // Attaches changes
        cbTimeLimit.addActionListener(new ActionListener() {
            // Flips the stored time flag, then enables or disables the start and end fields and
            // both fade spinners together from it.
            public void actionPerformed(ActionEvent e) {
                (OptionsDialog.this).options.setTimeLimited(!(OptionsDialog.this).options.isTimeLimited());
                textFieldTimeLimitLeft.setEnabled((OptionsDialog.this).options.isTimeLimited());
                textFieldTimeLimitRight.setEnabled((OptionsDialog.this).options.isTimeLimited());
                fadeOutSpinner.setEnabled((OptionsDialog.this).options.isTimeLimited());
                fadeInSpinner.setEnabled((OptionsDialog.this).options.isTimeLimited());
            }
        });
        
        // Creates panel for specifying left and right limits
        JPanel panelTimeLeftRight = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelTimeLeftRight.setBackground(Converter.BACKGROUND_COLOR);
        JPanel panelFadeOutTime = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelFadeOutTime.setBackground(Converter.BACKGROUND_COLOR);
        panelFadeOutTime.add(new JLabel(this.options.getString("TEXT_FADE_OUT_TIME") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
        panelFadeOutTime.add(fadeOutSpinner);
        panelFadeOutTime.add(new JLabel(MessageFormat.format(this.options.getString("TEXT_X_MS"), new Object[] {""}))); //$NON-NLS-1$ //$NON-NLS-2$
        JPanel panelFadeInTime = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelFadeInTime.setBackground(Converter.BACKGROUND_COLOR);
        panelFadeInTime.add(new JLabel(this.options.getString("TEXT_FADE_IN_TIME") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
        panelFadeInTime.add(fadeInSpinner);
        panelFadeInTime.add(new JLabel(MessageFormat.format(this.options.getString("TEXT_X_MS"), new Object[] {""}))); //$NON-NLS-1$ //$NON-NLS-2$
        JPanel panelLeft = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelLeft.setBackground(Converter.BACKGROUND_COLOR);
        panelLeft.add(new JLabel(this.options.getString("TEXT_START") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
        panelLeft.add(textFieldTimeLimitLeft);
        panelLeft.add(new JLabel(MessageFormat.format(this.options.getString("TEXT_X_MS"), new Object[] {""}))); //$NON-NLS-1$ //$NON-NLS-2$
        JPanel panelRightFade = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelRightFade.setBackground(Converter.BACKGROUND_COLOR);
        JPanel panelRight = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelRight.setBackground(Converter.BACKGROUND_COLOR);
        panelRight.add(new JLabel(this.options.getString("TEXT_END") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
        panelRight.add(textFieldTimeLimitRight);
        panelRight.add(new JLabel(MessageFormat.format(this.options.getString("TEXT_X_MS"), new Object[] {""}))); //$NON-NLS-1$ //$NON-NLS-2$ 
        panelTimeLeftRight.add(panelLeft);
        panelTimeLeftRight.add(panelFadeOutTime);
        panelRightFade.add(panelRight);
        panelRightFade.add(panelFadeInTime);        
        panelTimeLimit.add(cbTimeLimit);
        panelTimeLimit.add(panelTimeLeftRight);
        panelTimeLimit.add(panelRightFade);
          
        topPanel.add(panelTimeLimit);
        
        // Creates panel for channel count limit
        JPanel panelChannelLimit = new JPanel(new GridLayout(3, 1));
        panelChannelLimit.setBackground(Converter.BACKGROUND_COLOR);
        panelChannelLimit.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_CHANNEL_LIMITATION"))); //$NON-NLS-1$
        
        // Creates 'Channels count' spinner
        final JSpinner spinnerChannelLimit = new JSpinner(new SpinnerNumberModel(this.options.getChannelLimit(), 1, 999, 1));
        // The channel spinner allows 1 to 999. As with the fade spinners, a stored channel limit
        // outside that range makes the model constructor throw.
        spinnerChannelLimit.setEnabled(this.options.isChannelLimited());
        
        // Creates 'Make percussions' check box
        final JCheckBox cbMono = new JCheckBox(this.options.getString("TEXT_MAKE_PERCUSSIONS_MONO"), this.options.isPercussionsMono()); //$NON-NLS-1$
        cbMono.setBackground(Converter.BACKGROUND_COLOR);
        cbMono.setEnabled(this.options.isChannelLimited());
        
        // Limit channels count check box
        final JCheckBox cbLimitChannels = new JCheckBox(this.options.getString("TEXT_CHANNEL_LIMIT"), this.options.isChannelLimited()); //$NON-NLS-1$
        cbLimitChannels.setBackground(Converter.BACKGROUND_COLOR);
        cbLimitChannels.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                (OptionsDialog.this).options.setChannelLimited(!(OptionsDialog.this).options.isChannelLimited());
                spinnerChannelLimit.setEnabled((OptionsDialog.this).options.isChannelLimited());
                // Both the spinner and its editor component are toggled, so the spinner's text
                // field follows the check box as well.
                spinnerChannelLimit.getEditor().setEnabled((OptionsDialog.this).options.isChannelLimited());
                cbMono.setEnabled((OptionsDialog.this).options.isChannelLimited());
            }
        });
        
        panelChannelLimit.add(cbLimitChannels);
        
        // Creates panel for limiting channels count
        JPanel panelChMax = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelChMax.setBackground(Converter.BACKGROUND_COLOR);
        
        // Adds text
        JLabel lblNotMoreThan = new JLabel(this.options.getString("TEXT_NOT_MORE_THAN")); //$NON-NLS-1$
        panelChMax.add(lblNotMoreThan);
        panelChMax.add(spinnerChannelLimit);
        JLabel lblNotChannels = new JLabel(MessageFormat.format(this.options.getString("TEXT_X_CHANNELS"), new Object[] {""})); //$NON-NLS-1$ //$NON-NLS-2$
        panelChMax.add(lblNotChannels);
        
        panelChannelLimit.add(panelChMax);
        
        // Creates panel for converting percussions to mono
        JPanel panelMono = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelMono.setBackground(Converter.BACKGROUND_COLOR);
        
        // Make percussions channels mono flag 
        cbMono.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                (OptionsDialog.this).options.setPercussionsMono(!(OptionsDialog.this).options.isPercussionsMono());
            }       
        });
        panelMono.add(cbMono);
        panelChannelLimit.add(panelMono);
        
        topPanel.add(panelChannelLimit);
        
        // Creates panel for tracks count limit
        JPanel panelTrackLimit = new JPanel(new GridLayout(3, 1));
        panelTrackLimit.setBackground(Converter.BACKGROUND_COLOR);
        panelTrackLimit.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_TRACK_LIMITATION"))); //$NON-NLS-1$
        
        // Creates 'Tracks count' spinner
        final JSpinner spinnerTrackLimit = new JSpinner(new SpinnerNumberModel(this.options.getTrackLimit(), 1, 16, 1));
        // The track spinner allows 1 to 16, and the percussion instrument limit below allows 0 to
        // 128. Both are enabled only while track limiting is on.
        spinnerTrackLimit.setEnabled(this.options.isTrackLimited());
        
        // Number of percussions instruments spinner
        final JSpinner spinnerPercussion = new JSpinner(new SpinnerNumberModel(this.options.getPercussionInstrumentsLimit(), 0, 128, 1));
        spinnerPercussion.setEnabled(this.options.isTrackLimited());
        
        // Limit tracks count checkbox
        final JCheckBox cbLimitTracks = new JCheckBox(this.options.getString("TEXT_TRACK_LIMIT"), this.options.isTrackLimited()); //$NON-NLS-1$
        cbLimitTracks.setBackground(Converter.BACKGROUND_COLOR);
        cbLimitTracks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                (OptionsDialog.this).options.setTrackLimited(!(OptionsDialog.this).options.isTrackLimited());
                spinnerTrackLimit.setEnabled((OptionsDialog.this).options.isTrackLimited());
                spinnerTrackLimit.getEditor().setEnabled((OptionsDialog.this).options.isTrackLimited());
                spinnerPercussion.setEnabled((OptionsDialog.this).options.isTrackLimited());
                spinnerPercussion.getEditor().setEnabled((OptionsDialog.this).options.isTrackLimited());
            }
        });
        panelTrackLimit.add(cbLimitTracks);
        
        JPanel panelTrackmax = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelTrackmax.setBackground(Converter.BACKGROUND_COLOR);
        
        // Adds text
        JLabel lblNotMoreThan2 = new JLabel(this.options.getString("TEXT_NOT_MORE_THAN")); //$NON-NLS-1$
        panelTrackmax.add(lblNotMoreThan2);
        panelTrackmax.add(spinnerTrackLimit);
        JLabel lblNotTracks = new JLabel(MessageFormat.format(this.options.getString("TEXT_X_TRACKS"), new Object[] {""})); //$NON-NLS-1$ //$NON-NLS-2$
        panelTrackmax.add(lblNotTracks);
        
        panelTrackLimit.add(panelTrackmax);
        
        // Creates panel to limit percussions count
        JPanel panelTrackPercussionLimit = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelTrackPercussionLimit.setBackground(Converter.BACKGROUND_COLOR);
        
        // Adds text
        JLabel lblNotMoreThan3 = new JLabel(this.options.getString("TEXT_NOT_MORE_THAN")); //$NON-NLS-1$
        panelTrackPercussionLimit.add(lblNotMoreThan3);
        panelTrackPercussionLimit.add(spinnerPercussion);
        JLabel lblNotInstruments = new JLabel(MessageFormat.format(this.options.getString("TEXT_X_PERCUSSION_INSTRUMENTS"), new Object[] {""})); //$NON-NLS-1$ //$NON-NLS-2$
        panelTrackPercussionLimit.add(lblNotInstruments);
        
        panelTrackLimit.add(panelTrackPercussionLimit);
        
        topPanel.add(panelTrackLimit);
        
        limitPanel.add(topPanel, BorderLayout.CENTER);
        
        // Creates panel for externals
        JPanel panelTrim = new JPanel(new GridLayout(1,2)); 
        panelTrim.setBackground(Converter.BACKGROUND_COLOR);
        panelTrim.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_TRIM_RINGTONE"))); //$NON-NLS-1$
        
        // Creates 'Trimmed melodies' check box
        final JCheckBox cbTrimmed = new JCheckBox(this.options.getString("TEXT_REMOVE_SILENCE"), this.options.isTrimmed()); //$NON-NLS-1$
        cbTrimmed.setBackground(Converter.BACKGROUND_COLOR);
        cbTrimmed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                (OptionsDialog.this).options.setTrimmed(!(OptionsDialog.this).options.isTrimmed());
            }
        });
        
        panelTrim.add(cbTrimmed);
        
        // Creates panel for loops count
        JPanel panelLoops = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelLoops.setBackground(Converter.BACKGROUND_COLOR);
        panelLoops.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_LOOP_RINGTONE"))); //$NON-NLS-1$
        
        // Creates 'Loop count' spinner
        final JSpinner spinnerLoops = new JSpinner(new SpinnerNumberModel(this.options.getLoopCount(), 0, 10000, 1));
        // The loop spinner allows 0 to 10000 and is enabled by the loop flag, but OK stores its
        // value whether or not the flag is set.
        spinnerLoops.setEnabled(this.options.isLoopCountFlag());
        
        final JCheckBox cbLoopCount = new JCheckBox(this.options.getString("TEXT_LOOP_COUNT"), this.options.isLoopCountFlag()); //$NON-NLS-1$
        cbLoopCount.setBackground(Converter.BACKGROUND_COLOR);
        cbLoopCount.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		(OptionsDialog.this).options.setLoopCountFlag(!(OptionsDialog.this).options.isLoopCountFlag());
        		spinnerLoops.setEnabled((OptionsDialog.this).options.isLoopCountFlag());
        	}
        });
        panelLoops.add(cbLoopCount);
        panelLoops.add(spinnerLoops);
               
        panelTrim.add(panelLoops);
        
        // Create panel for vibratones
        JPanel pVibratones = new JPanel(new GridLayout(1,2)); 
        pVibratones.setBackground(Converter.BACKGROUND_COLOR);
        pVibratones.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_VIBRATONES"))); //$NON-NLS-1$
        
        cbVibratones = new JCheckBox(this.options.getString("TEXT_MAKE_VIBRATION_RINGTONES"), this.options.isVibratones());           //$NON-NLS-1$
        cbVibratones.setBackground(Converter.BACKGROUND_COLOR);
        cbVibratones.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When some selected format lacks vibration, ticking the box does not store the
                // flag directly. createConfirmMessageDialog sets it on Yes, after clearing those
                // formats, or clears it on No. A cancelled prompt only unticks the box and leaves
                // the stored flag as it was.
                if (cbVibratones.isSelected()) {
                    if ((OptionsDialog.this).getFormatsWithoutVibration().length() != 0) {
                        int res =OptionsDialog.this.createConfirmMessageDialog(OptionsDialog.this.getFormatsWithoutVibration() + "Do you want to exclude these formats?\n", "Select choice", outputFormatsCheckBoxes); //$NON-NLS-1$ //$NON-NLS-2$
                        if (res==-1) 
                        {
                        	cbVibratones.setSelected(false);   
                        	cbVibratones.updateUI();
                        }
                    }
                    else (OptionsDialog.this).options.setVibratones(true);
                }
                else {
                    (OptionsDialog.this).options.setVibratones(false);
                }
            }
        });        
        pVibratones.add(cbVibratones);
        
        // Create panel for volume
        JPanel pVolume = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        pVolume.setBackground(Converter.BACKGROUND_COLOR);
        pVolume.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_RINGTONE_VOLUME"))); //$NON-NLS-1$
        
        // 'Change volume' check box
        cbVolume = new JCheckBox(this.options.getString("TEXT_CHANGE_RINGTONE_VOLUME"), this.options.isVolumeChanged());           //$NON-NLS-1$
        
        // Volume value text field
        volumeTextField = new JTextField(this.options.getVolumeString(), 4);
        // The volume text is enabled only together with the 'change volume' box. On OK the text is
        // stored as typed, whatever the box state.
        volumeTextField.setEnabled(cbVolume.isSelected());
        volumeTextField.setHorizontalAlignment(JTextField.RIGHT);
        
        cbVolume.setBackground(Converter.BACKGROUND_COLOR);
        cbVolume.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cbVolume.isSelected()) {
                    (OptionsDialog.this).options.setVolumeChanged(true);
                    volumeTextField.setEnabled(true);
                }
                else {
                    (OptionsDialog.this).options.setVolumeChanged(false);
                    volumeTextField.setEnabled(false);
                }
            }
        });
        pVolume.add(cbVolume);
        pVolume.add(volumeTextField);
        
        JPanel pAdditionalOptions = new JPanel(new GridLayout(2, 2));
        pAdditionalOptions.setBackground(Converter.BACKGROUND_COLOR);
        
        // Adds additional options panels
        pAdditionalOptions.add(pVibratones);
        pAdditionalOptions.add(pVolume);
        pAdditionalOptions.add(panelTrim);
        pAdditionalOptions.add(panelLoops);
        
        // Runs while the dialog is still being built. If the options arrive with vibration on and
        // a selected format lacks vibration, the user is asked before the dialog appears. Unlike
        // the select buttons, a cancelled answer here restores nothing and switches vibration off.
        if (this.options.isVibratones()) {
            if (this.getFormatsWithoutVibration().length() != 0) {
                int res = createConfirmMessageDialog(getFormatsWithoutVibration()+ "Do you want to exclude these formats?\n", "Select choice",  outputFormatsCheckBoxes); //$NON-NLS-1$ //$NON-NLS-2$
                if (res == -1) 
                {
                	this.options.setVibratones(false);
                	cbVibratones.setSelected(false);
                	cbVibratones.updateUI();
                }

            }
        }
        
        limitPanel.add(pAdditionalOptions, BorderLayout.SOUTH);
        
        tabs.add(this.options.getString("TEXT_RINGTONE_LIMITATION"), limitPanel); //$NON-NLS-1$
        
        //--------------------------
        // Third party codecs tab
        //--------------------------
        
        JTabbedPane codecTabs = new JTabbedPane();
        codecTabs.setBackground(Converter.BACKGROUND_COLOR);
        // MP3 codecs settings
        JPanel codecPanel = new JPanel(new GridLayout(2, 1));
        codecPanel.setBackground(Converter.BACKGROUND_COLOR);
        // Each codec tab holds a decoder panel and an encoder panel. Every panel binds a combo box
        // to one system property for the codec name and a path field to another for the codec
        // path.
        createCodecPanel(codecPanel, "MP3", this.options.getString("TEXT_DECODER"), MP3Parser.getSupportedCodecs(), "rtc.parser.mp3.name", "rtc.parser.mp3.path");        //$NON-NLS-1$ //$NON-NLS-2$
        createCodecPanel(codecPanel, "MP3", this.options.getString("TEXT_ENCODER"), MP3Converter.getSupportedCodecs(), "rtc.converter.mp3.name", "rtc.converter.mp3.path");        //$NON-NLS-1$ //$NON-NLS-2$
        codecTabs.add("MP3", codecPanel); //$NON-NLS-1$
        // AMR NB
        codecPanel = new JPanel(new GridLayout(2, 1));
        codecPanel.setBackground(Converter.BACKGROUND_COLOR);
        createCodecPanel(codecPanel, "AMR NB", this.options.getString("TEXT_DECODER"), AMRParser.getSupportedCodecs(), "rtc.parser.amr.name", "rtc.parser.amr.path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        createCodecPanel(codecPanel, "AMR NB", this.options.getString("TEXT_ENCODER"), AMRConverter.getSupportedCodecs(), "rtc.converter.amr.name", "rtc.converter.amr.path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        codecTabs.add("AMR NB", codecPanel); //$NON-NLS-1$
        // AMR WB
        codecPanel = new JPanel(new GridLayout(2, 1));
        codecPanel.setBackground(Converter.BACKGROUND_COLOR);
        createCodecPanel(codecPanel, "AMR WB", this.options.getString("TEXT_DECODER"), AMRWBParser.getSupportedCodecs(), "rtc.parser.amrwb.name", "rtc.parser.amrwb.path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        createCodecPanel(codecPanel, "AMR WB", this.options.getString("TEXT_ENCODER"), AMRWBConverter.getSupportedCodecs(), "rtc.converter.amrwb.name", "rtc.converter.amrwb.path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        codecTabs.add("AMR WB", codecPanel); //$NON-NLS-1$
        // QCP
        codecPanel = new JPanel(new GridLayout(2, 1));
        codecPanel.setBackground(Converter.BACKGROUND_COLOR);
        createCodecPanel(codecPanel, "QCP", this.options.getString("TEXT_DECODER"), QCPParser.getSupportedCodecs(), "rtc.parser.qcp.name", "rtc.parser.qcp.path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        createCodecPanel(codecPanel, "QCP", this.options.getString("TEXT_ENCODER"), QCPConverter.getSupportedCodecs(), "rtc.converter.qcp.name", "rtc.converter.qcp.path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        codecTabs.add("QCP", codecPanel); //$NON-NLS-1$
        // AAC
        codecPanel = new JPanel(new GridLayout(2, 1));
        codecPanel.setBackground(Converter.BACKGROUND_COLOR);
        createCodecPanel(codecPanel, "AAC", this.options.getString("TEXT_DECODER"), AACParser.getSupportedCodecs(), "rtc.parser.aac.name", "rtc.parser.aac.path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        createCodecPanel(codecPanel, "AAC", this.options.getString("TEXT_ENCODER"), AACConverter.getSupportedCodecs(), "rtc.converter.aac.name", "rtc.converter.aac.path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        codecTabs.add("AAC", codecPanel); //$NON-NLS-1$
        // FFMPEG
        codecPanel = new JPanel(new GridLayout(2, 1));
        codecPanel.setBackground(Converter.BACKGROUND_COLOR);
        // Ffmpeg has only an encoder entry, with a single fixed choice.
        createCodecPanel(codecPanel, "Ffmpeg", this.options.getString("TEXT_ENCODER"), new String[]{"ffmpeg"}, "rtc.converter.ffmpeg.name", "rtc.converter.ffmpeg.path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        codecTabs.add("Ffmpeg", codecPanel); //$NON-NLS-1$
        tabs.add(this.options.getString("TEXT_EXTERNAL_CODECS") , codecTabs); //$NON-NLS-1$
        
        //---------------------
        // Interface language tab
        //---------------------

        JPanel languagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); // Interface language panel
        languagePanel.setBackground(Converter.BACKGROUND_COLOR);

        // Adds text 'Language'
        languagePanel.add(new JLabel(this.options.getString("TEXT_INTERFACE_LANGUAGE") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
        // The items are the localizer's language names. The current language is matched by its
        // English display name, and if no item equals it the box keeps its default first
        // selection.
        final JComboBox languageBox = new JComboBox(this.options.getLocalizer().getAvailableLanguages()); // Language choice combo box
        languageBox.setSelectedItem(currentLocale.getDisplayLanguage(new Locale("en"))); //$NON-NLS-1$
        
        languageBox.addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent e) {
                // Maps the combo box index straight into getAvailableLocales, so both localizer
                // arrays must list the languages in the same order.
                currentLocale = (OptionsDialog.this).options.getLocalizer().getAvailableLocales()[languageBox.getSelectedIndex()];
            }
        });
        languageBox.setBackground(Converter.BACKGROUND_COLOR);
        languagePanel.add(languageBox);
        tabs.add(this.options.getString("TEXT_INTERFACE"), languagePanel); //$NON-NLS-1$
        
        // Tool tips are addressed by position: 0 formats, 1 target, 2 limitations, 3 codecs, 4
        // interface.
        tabs.setToolTipTextAt(0, this.options.getString("TEXT_CHOOSE_OUTPUT_FORMATS")); //$NON-NLS-1$
        tabs.setToolTipTextAt(1, this.options.getString("TEXT_CONFIGURE_LOCATION")); //$NON-NLS-1$
        tabs.setToolTipTextAt(2, this.options.getString("TEXT_SET_CONVERSION_LIMITATIONS")); //$NON-NLS-1$
        tabs.setToolTipTextAt(3, this.options.getString("TEXT_CONFIGURE_EXTERNAL_CODEC_PARAMETERS")); //$NON-NLS-1$
        tabs.setToolTipTextAt(4, this.options.getString("TEXT_CONFIGURE_USER_INTERFACE")); //$NON-NLS-1$

        //-----------------
        // Plugins tab
        //-----------------
        
        JPanel pluginsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); // Plugins panel
        pluginsPanel.setBorder(new TitledBorder(new EtchedBorder(), this.options.getString("TEXT_PLUGINS_CONFIGURATION"))); //$NON-NLS-1$
        pluginsPanel.setBackground(Converter.BACKGROUND_COLOR);
        
        // One row per loaded plugin, with a label and a Configure button. GridLayout accepts a row
        // count of zero, and in that case the tab is never added.
        JPanel pluginsListPanel = new JPanel(new GridLayout(plugins.length, 2, 5, 5)); // List of available plugins
        pluginsListPanel.setBackground(Converter.BACKGROUND_COLOR);
        for (int i=0; i <plugins.length; i++) {
        	final Plugin plugin = plugins[i];
        	String pluginVersion = plugin.getVersion();
        	String pluginBuild = plugin.getBuild();
        	// A null version or build is replaced by question marks, so the label still reads as
        	// version.build.
        	if(pluginVersion == null) pluginVersion = "?.?";
        	if(pluginBuild == null) pluginBuild = "???";
        	pluginsListPanel.add(new JLabel(plugin.getDescription() + " " + pluginVersion + "." + pluginBuild)); //$NON-NLS-1$ //$NON-NLS-2$
        	JButton configurePluginButton = new JButton(this.options.getString("TEXT_CONFIGURE") + "...", GUIUtils.loadImageIcon("menu/options.png"));  //$NON-NLS-1$ //$NON-NLS-2$
        	configurePluginButton.setBackground(Converter.BACKGROUND_COLOR);
            // Configure is disabled when the plugin reports no parameter names, whether the array
            // is null or empty. Otherwise the button calls the plugin's configure directly, apart
            // from OK and Cancel.
            if (plugin.getParameterNames() == null || plugin.getParameterNames().length == 0) configurePluginButton.setEnabled(false);
        	pluginsListPanel.add(configurePluginButton);
            configurePluginButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		plugin.configure();            		
            	}
            });
        }
        pluginsPanel.add(pluginsListPanel);
        // The plugins tab is added last, so its tool tip index is 5.
        if(plugins.length > 0) {
        	tabs.add(this.options.getString("TEXT_PLUGINS"), pluginsPanel); //$NON-NLS-1$
        	tabs.setToolTipTextAt(5, this.options.getString("TEXT_CONFIGURE_PLUGINS")); //$NON-NLS-1$        	
        }
        
        cp.add(tabs, BorderLayout.CENTER);

        //-------------------
        
        // Creates panel for OK and CANCEL buttons
        JPanel bPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bPanel.setBackground(Converter.DARK_COLOR);
        // Adds 'OK' button
        JButton OKButton = new JButton(this.options.getString("TEXT_OK"), GUIUtils.loadImageIcon("options/ok.png"));        //$NON-NLS-1$ //$NON-NLS-2$
        OKButton.setBackground(Converter.DARK_COLOR);
        OKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checks run in a fixed order and stop at the first failure, showing a message
                // and leaving the dialog open. The order is: archive name not empty, size limit
                // positive, start and end times not negative with start not after end, then the
                // channel, track and percussion counts. Every check applies whether or not the
                // matching limit is ticked.
                if ((OptionsDialog.this).archiveNameText.getText().equals("")) //$NON-NLS-1$
                    JOptionPane.showMessageDialog((OptionsDialog.this).cp, (OptionsDialog.this).options.getString("TEXT_SPECIFY_ARCHIVE_NAME"), (OptionsDialog.this).options.getString("TEXT_WRONG_OPTIONS"), JOptionPane.ERROR_MESSAGE);         //$NON-NLS-1$ //$NON-NLS-2$
                else {
                    try {
                        // Text that parseInt rejects and any value of 0 or less end in the same
                        // 'not positive' message. For example '0', '-5' and 'abc' are all refused.
                        if (Integer.parseInt(textFieldSizeLimit.getText()) <= 0) throw new NumberFormatException();
                    }
                    catch (NumberFormatException err) {
                        JOptionPane.showMessageDialog((OptionsDialog.this).cp, (OptionsDialog.this).options.getString("TEXT_SIZE_LIMIT_NOT_POSITIVE"), (OptionsDialog.this).options.getString("TEXT_WRONG_OPTIONS"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    try {
                        // The message shown is the exception's own: the localized text for a
                        // negative value or for start after end, or parseInt's message for text
                        // that is not a number. For example start 5000 with end 3000 fails the
                        // third test, while 0 and 0 passes.
                        if (Integer.parseInt(textFieldTimeLimitLeft.getText()) < 0) throw new NumberFormatException((OptionsDialog.this).options.getString("TEXT_TIME_LIMIT_NEGATIVE")); //$NON-NLS-1$
                        if (Integer.parseInt(textFieldTimeLimitRight.getText()) < 0) throw new NumberFormatException((OptionsDialog.this).options.getString("TEXT_TIME_LIMIT_NEGATIVE")); //$NON-NLS-1$
                        if (Integer.parseInt(textFieldTimeLimitLeft.getText()) > Integer.parseInt(textFieldTimeLimitRight.getText())) throw new NumberFormatException((OptionsDialog.this).options.getString("TEXT_START_TIME_LESS_THAN_END_TIME")); //$NON-NLS-1$
                    }
                    catch (NumberFormatException err) {
                        JOptionPane.showMessageDialog((OptionsDialog.this).cp, err.getMessage(), (OptionsDialog.this).options.getString("TEXT_WRONG_OPTIONS"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                        return;
                    }
                    try {
                        // Channel and track counts must be at least 1 and percussion instruments
                        // at least 0, the same lower bounds as their spinner models.
                        if (((SpinnerNumberModel)spinnerChannelLimit.getModel()).getNumber().intValue() <= 0) throw new NumberFormatException();
                    }
                    catch (NumberFormatException err) {
                        JOptionPane.showMessageDialog((OptionsDialog.this).cp, (OptionsDialog.this).options.getString("TEXT_CHANNEL_COUNT_NOT_POSITIVE"), (OptionsDialog.this).options.getString("TEXT_WRONG_OPTIONS"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    try {
                        if (((SpinnerNumberModel)spinnerTrackLimit.getModel()).getNumber().intValue() <= 0) throw new NumberFormatException();
                    }
                    catch (NumberFormatException err) {
                        JOptionPane.showMessageDialog((OptionsDialog.this).cp, (OptionsDialog.this).options.getString("TEXT_TRACK_COUNT_NOT_POSITIVE"), (OptionsDialog.this).options.getString("TEXT_WRONG_OPTIONS"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }                    
                    try {
                        if (((SpinnerNumberModel)spinnerPercussion.getModel()).getNumber().intValue() < 0) throw new NumberFormatException();
                    }
                    catch (NumberFormatException err) {
                        JOptionPane.showMessageDialog((OptionsDialog.this).cp, (OptionsDialog.this).options.getString("TEXT_INSTRUMENTS_COUNT_NOT_POSITIVE"), (OptionsDialog.this).options.getString("TEXT_WRONG_OPTIONS"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    
                    (OptionsDialog.this).options.setArchiveName((OptionsDialog.this).archiveNameText.getText());
                    (OptionsDialog.this).options.setVolumeString((OptionsDialog.this).volumeTextField.getText());
                    // Size, time, channel and track limit values are stored only when their limit is
                    // ticked. Otherwise the previously stored values stay as they were.
                    if ((OptionsDialog.this).options.isSizeLimited()) {
                        (OptionsDialog.this).options.setSizeLimit(Integer.parseInt(textFieldSizeLimit.getText()));
                    }
                    if ((OptionsDialog.this).options.isTimeLimited()) {
                        (OptionsDialog.this).options.setTimeLimitLeft(Integer.parseInt(textFieldTimeLimitLeft.getText()));
                        (OptionsDialog.this).options.setTimeLimitRight(Integer.parseInt(textFieldTimeLimitRight.getText()));
                        (OptionsDialog.this).options.setFadeOutTime(((SpinnerNumberModel)fadeOutSpinner.getModel()).getNumber().intValue());
                        (OptionsDialog.this).options.setFadeInTime(((SpinnerNumberModel)fadeInSpinner.getModel()).getNumber().intValue());
                    }
                    if ((OptionsDialog.this).options.isChannelLimited()) {
                        (OptionsDialog.this).options.setChannelLimit(((SpinnerNumberModel)spinnerChannelLimit.getModel()).getNumber().intValue());
                    }
                    // After the limit values, the chosen locale and the loop count are written
                    // unconditionally. Only then is the result set to OK and the dialog disposed,
                    // which lets a modal setVisible return.
                    if ((OptionsDialog.this).options.isTrackLimited()) {
                        (OptionsDialog.this).options.setTrackLimit(((SpinnerNumberModel)spinnerTrackLimit.getModel()).getNumber().intValue());
                        (OptionsDialog.this).options.setPercussionInstrumentsLimit(((SpinnerNumberModel)spinnerPercussion.getModel()).getNumber().intValue());
                    }
                    (OptionsDialog.this).options.getLocalizer().setCurrentLocale(currentLocale);
                    (OptionsDialog.this).options.setLoopCount(((SpinnerNumberModel)spinnerLoops.getModel()).getNumber().intValue());
                    (OptionsDialog.this).setResult(OK);
                    (OptionsDialog.this).dispose();
                }
            }
        });
        OKButton.setToolTipText(this.options.getString("TEXT_SAVE_CHANGES")); //$NON-NLS-1$
        bPanel.add(OKButton);

        // Adds 'Cancel' button
        JButton cancelButton = new JButton(this.options.getString("TEXT_CANCEL"), GUIUtils.loadImageIcon("options/cancel.png")); //$NON-NLS-1$ //$NON-NLS-2$
        cancelButton.setBackground(Converter.DARK_COLOR);
        cancelButton.addActionListener(new ActionListener() {
            // Cancel leaves in place every change already written into the options copy; only the
            // result tells the caller to disregard them. System properties set by the codec panels
            // and any plugin configuration are not undone.
            public void actionPerformed(ActionEvent e) {
                (OptionsDialog.this).setResult(CANCEL);
                (OptionsDialog.this).dispose();
            }
        });
        cancelButton.setToolTipText(this.options.getString("TEXT_DISCARD_CHANGES")); //$NON-NLS-1$
        bPanel.add(cancelButton);
        
        cp.add(bPanel, BorderLayout.SOUTH);
        
		// pack sizes the dialog to the preferred size of all the tabs, and centring comes
		// afterwards so it uses the final size.
		pack();		
		GUIUtils.centerWindow(this, parentFrame);
	}
	
	/**
	 * Adds one titled panel to parent, holding a codec combo box and a path chooser. Both read and
	 * write Java system properties named by codecNameProperty and codecPathProperty, so a choice
	 * takes effect at once and is not tied to OK, Cancel or the options object.
	 */
	private void createCodecPanel(JComponent parent, String codecType, String codecRole, String[] codecs, final String codecNameProperty, final String codecPathProperty) {
        // Creates codec panel
		JPanel codecPanel = new JPanel(new BorderLayout());
		codecPanel.setBackground(Converter.BACKGROUND_COLOR);
		codecPanel.setBorder(new TitledBorder(new EtchedBorder(), codecType + " " + codecRole)); //$NON-NLS-1$
        JPanel panelBox = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        panelBox.setBackground(Converter.BACKGROUND_COLOR);
        panelBox.add(new JLabel(codecRole + ": ")); //$NON-NLS-1$
        final JComboBox codecBox = new JComboBox();
        codecBox.setBackground(Converter.BACKGROUND_COLOR);
        // NONE sits at index 0, so codec i from the array is at index i + 1. When no codec matches
        // the property, the selection stays on NONE.
        codecBox.addItem(NONE);
        // Select current codec
        for (int i = 0; i < codecs.length; i++) {
            codecBox.addItem(codecs[i]);
            if(codecs[i].equals(System.getProperty(codecNameProperty))) codecBox.setSelectedIndex(i + 1);
        }
        codecBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // JComboBox fires an item event for the deselected item and then one for the
                // selected item. The property is therefore written twice per change and ends with
                // the new selection.
                if(e.getItem().equals(NONE)) System.setProperty(codecNameProperty, "");                 //$NON-NLS-1$
                else System.setProperty(codecNameProperty, e.getItem().toString());
            }
        });
        codecBox.setToolTipText(this.options.getString("TEXT_CHOOSE_SUPPORTED_EXTERNAL_CODEC")); //$NON-NLS-1$
        panelBox.add(codecBox);
        codecPanel.add(panelBox, BorderLayout.NORTH);
        
        JPanel panelPath = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
        panelPath.setBackground(Converter.BACKGROUND_COLOR);
        panelPath.add(new JLabel(this.options.getString("TEXT_PATH") + ": "));             //$NON-NLS-1$ //$NON-NLS-2$
        final JTextField codecPathField = new JTextField(40);
        codecPathField.setBackground(Converter.BACKGROUND_COLOR);
        codecPathField.setEditable(false);
        // Only shows a stored path. The field is read-only and changes only through the browse
        // button.
        if(System.getProperty(codecPathProperty) != null) codecPathField.setText(System.getProperty(codecPathProperty));
        codecPathField.setToolTipText(this.options.getString("TEXT_PATH_TO_EXTERNAL_CODEC")); //$NON-NLS-1$
        panelPath.add(codecPathField);
        JButton codecBrowseButton = new JButton("..."); //$NON-NLS-1$
        codecBrowseButton.setBackground(Converter.BACKGROUND_COLOR);
        codecBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                // Starts the chooser in the folder that holds the current codec path. If that path
                // has no parent, getParentFile returns null and JFileChooser falls back to its
                // default directory.
                if(System.getProperty(codecPathProperty) != null) fc.setCurrentDirectory(new File(System.getProperty(codecPathProperty)).getParentFile());
                if (fc.showOpenDialog(cp) == JFileChooser.APPROVE_OPTION) {
                    String path = fc.getSelectedFile().getPath();
                    codecPathField.setText(path);
                    System.setProperty(codecPathProperty, path);
                }
            }
        });
        codecBrowseButton.setToolTipText(this.options.getString("TEXT_PATH_TO_EXTERNAL_CODEC")); //$NON-NLS-1$
        panelPath.add(codecBrowseButton);
        codecPanel.add(panelPath, BorderLayout.CENTER);
        
        parent.add(codecPanel);           
	}
		
	/**
	 * Gets dialog reult
	 * @return OK or CANCEL constant
	 */
	public int getResult() {
		return result;
	}
    
	/**
	 * Sets dialogs result
	 * @param result OK or CANCEL constant
	 */
	public void setResult(int result) {
		this.result = result;
	}
    
	/**
	 * Gets conversions options
	 * @return conversions options
	 */
	public ConversionOptions getOptions() {
		// Returns the working copy, or the replacement returned by a format sub-dialog. It holds
		// every edit made while the dialog was open, including edits made before Cancel.
		return options;
	}
    
	// Asks whether to exclude formats without vibration support; returns -1 if the user cancels
	public int createConfirmMessageDialog(String question, String title, JCheckBox[] formatCheckBoxes) {
		// Shows a Yes/No/Cancel question over this dialog. Yes clears every selected format whose
		// code is outside the three exempt codes and turns vibration on. No turns vibration off
		// and leaves the formats. Cancel or closing returns -1 and changes nothing, so the caller
		// decides what to roll back.
		int res =  JOptionPane.showConfirmDialog(this, question, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (res == JOptionPane.YES_OPTION) 
        {
            for (int i = 0; i < options.getTypes().length; i++) {
                RingtoneType type = options.getTypes()[i];
                // Same exemption list as getFormatsWithoutVibration, compared by format code. The
                // two lists must stay identical, or the prompt would name formats that this loop
                // does not clear.
                if (type.getFormat().equals("IMELODY") || type.getFormat().equals("IMELODY 10") || type.getFormat().equals("MIDI SP")) continue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (options.getOutputFormats()[i]) {
                    options.setOutputFormatUsed(i, false);
                    formatCheckBoxes[i].setSelected(false);
                }
                // Each box is repainted, one per type index, so after the loop the grid shows the
                // cleared flags.
                formatCheckBoxes[i].updateUI();
            }
            options.setVibratones(true);
            cbVibratones.setSelected(true);
            cbVibratones.updateUI();
            return 0;
        }
		else if (res == JOptionPane.NO_OPTION)
		{
			options.setVibratones(false);
            cbVibratones.setSelected(false);
            cbVibratones.updateUI();  
            return 0;
		}
		else if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION)
		{
			return -1;
		}
        // A return code other than the four handled above is treated as not cancelled.
        return 0;
	}
	/**
	 * Handles a click on one format check box. The new state is the negation of the stored flag
	 * rather than the box's own state, because the box's model reports the stored flag anyway.
	 */
	private class FormatCheckListener implements ActionListener
	{
		int formatIndex;
		JButton button = null;
		
		public FormatCheckListener(int formatIndex)
		{
			this.formatIndex = formatIndex;
		}
		
		public void actionPerformed(ActionEvent e)
		{
            // The prompt appears only when a format is being turned on while vibration is on and
            // the box text is not one of three exempt display names. These are display texts,
            // whereas createConfirmMessageDialog and getFormatsWithoutVibration test format codes.
            boolean select = !options.isOutputFormatUsed(formatIndex);
			// Action command contains format name
            if (select && options.isVibratones() && !e.getActionCommand().equals("iMelody 1.0") && !e.getActionCommand().equals("iMelody 1.2") && !e.getActionCommand().equals("SP-MIDI")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {
                // Format does not support vibration
                int res =JOptionPane.showConfirmDialog(OptionsDialog.this, e.getActionCommand() + " format doesn't support vibration" + "\n" + "Do you want to turn 'Make vibration' option off?", "Select choice", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                // Yes keeps the format and switches vibration off. No, Cancel and closing the
                // prompt all leave the format unselected and vibration on.
                if (res == JOptionPane.YES_OPTION) {
                    options.setVibratones(false);
                    cbVibratones.setSelected(false);
                    cbVibratones.updateUI();
                }
                else if (res == JOptionPane.NO_OPTION || res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) {
                    select = false;
                }
            }
			// Stores the outcome, then repaints this format's options button, whose enabled state
			// follows the flag.
			options.setOutputFormatUsed(formatIndex, select);
			updateButton();
			
		}
		public void setButton(JButton button)
		{
			this.button = button;
		}
		public void updateButton()
		{
			// Formats whose type has no options never receive a button, so the null check covers
			// them.
			if( button != null )
			{
				button.updateUI();
			}
		}
	}
	
	/**
	 * Options button shown next to a format whose type has options. A click opens
	 * FormatOptionsDialog for its type index and passes it this dialog's current options.
	 */
	private class FormatOptionsButton extends JButton
	{
		int index;
		
		public FormatOptionsButton(int index)
		{
			super("...", GUIUtils.loadImageIcon("menu/options.png"));   //$NON-NLS-1$ //$NON-NLS-2$
			this.index = index;
			this.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					FormatOptionsDialog fod = new FormatOptionsDialog(OptionsDialog.this, options, FormatOptionsButton.this.index);
					fod.setVisible(true);
					if( fod.getResult() == OK )
					{
						// A format sub-dialog result of OK replaces this dialog's options with the
						// ones it returns. The listeners here read OptionsDialog.this.options on
						// each event, so they pick up the replacement.
						options = fod.getOptions();
					}
				}
			});
		}
	}
	// Model for format check boxes
	private class FormatCheckBoxModel extends DefaultButtonModel
	{
		/**
		 * Type index this model reports on. The model reads options on every call, so the box
		 * always shows the stored flag and stays unticked while the type is disabled.
		 */
		int index;
		
		public FormatCheckBoxModel(int index)
		{
			this.index = index;
		}
		public boolean isSelected()
		{
			// A disabled type never appears selected, even when its stored flag is true.
			return isEnabled() && options.isOutputFormatUsed(index);
		}
		public boolean isEnabled()
		{
			// Ignores the state mask and reads the type's own enabled flag, so setEnabled cannot
			// change what this model reports.
			return options.getType(index).isEnabled();
		}
		public void setEnabled(boolean enabled)
		{
			if( enabled )
			{
				// The mask bits are still kept and a change event is still fired, so listeners are
				// notified even though isEnabled does not read ENABLED.
				stateMask |= ENABLED;
			}
			else
			{
				stateMask &= ~ENABLED;
				//We also need to clear the pressed and armed bits,
				//in case the model is currently in the pressed state
				stateMask &= ~PRESSED;
				stateMask &= ~ARMED;
			}
			fireStateChanged();
		}
	}
	// Model for format buttons
	private class FormatButtonModel extends DefaultButtonModel
	{
		/**
		 * Type index for an options button.
		 */
		int index;
		
		public FormatButtonModel(int index)
		{
			this.index = index;
		}
		public boolean isEnabled()
		{
			// The button counts as enabled only while its format is selected and its type enabled,
			// so clearing a format greys the button out once it is repainted.
			return options.isOutputFormatUsed(index) && options.getType(index).isEnabled();
		}
		public void setEnabled(boolean enabled)
		{
			if( enabled )
			{
				stateMask |= ENABLED;
			}
			else
			{
				stateMask &= ~ENABLED;
				//We also need to clear the pressed and armed bits,
				//in case the model is currently in the pressed state
				stateMask &= ~PRESSED;
				stateMask &= ~ARMED;
			}
			fireStateChanged();
		}
	}

	
	/**
	 * Builds the text placed before the vibration question: a header line, then the display names
	 * of selected formats whose code is not IMELODY, IMELODY 10 or MIDI SP, joined by commas. It
	 * returns an empty string when none qualify, which callers test with length() != 0.
	 */
	public String getFormatsWithoutVibration()
	{       
        StringBuffer str = new StringBuffer("Output formats below don't support vibration:" + "\n");   //$NON-NLS-1$ //$NON-NLS-2$
        int lineCount=1;
        int listedCount=0;
        for (int i = 0; i < options.getTypes().length; i++) 
        {
            RingtoneType type = options.getTypes()[i];
            if (type.getFormat().equals("IMELODY") || type.getFormat().equals("IMELODY 10") || type.getFormat().equals("MIDI SP")) continue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$                    
            if (options.getOutputFormats()[i]) 
            {
            	if (listedCount!=0)
            	{
            		str.append(", ");   //$NON-NLS-1$
            	}
            	// Wraps before a name when the text so far, measured in bytes of the platform
            	// charset, plus the name's length would exceed 55 times (lineCount + 1). The
            	// header and its newline take 46, so the first limit is 110. For example, after ',
            	// ' at length 100, a 12-character name gives 112 > 110, so a newline goes in first
            	// and the next limit becomes 165.
            	if( (str.toString().getBytes().length + type.getDisplayName().length()) > ((lineCount+1)*55))
            	{
            		lineCount++;
            		str.append("\n");  //$NON-NLS-1$
            	}
            	str.append(type.getDisplayName());
            	listedCount++;
            }                  
        }
       
        // The trailing newline separates the list from the question that callers append to it.
        str.append("\n");    //$NON-NLS-1$
        // The header alone is never returned. With nothing listed the result is empty, so callers
        // can skip the prompt.
        return (listedCount!=0 )?str.toString():""; //$NON-NLS-1$
	}	
}
