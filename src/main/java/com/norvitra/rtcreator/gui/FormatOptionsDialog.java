package com.norvitra.rtcreator.gui;

import com.norvitra.common.GUIUtils;
import com.norvitra.rtcreator.Options;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog editing the options of one output format: a check box for each option word
 * " X", a field for each valued word " X=".
 */
public class FormatOptionsDialog extends JDialog {
    private ConversionOptions options;
    private int result;

    /**
     * @param owner the options dialog
     * @param options options to edit; a copy is edited
     * @param index index of the type in options.getTypes()
     */
    public FormatOptionsDialog(Dialog owner, ConversionOptions options, final int index) {
        super(owner, options.getType(index).getDisplayName() + ": " + options.getString("TEXT_EDIT_FORMAT_OPTIONS"), true); //$NON-NLS-1$ //$NON-NLS-2$
        this.options = (ConversionOptions) options.clone();
        final String[] words = options.getType(index).getOptionWords();
        final JComponent[] controls = new JComponent[words.length];
        Options current = new Options(options.getFormatOptions(index));

        JPanel wordsPanel = new JPanel(new GridLayout(0, 1));
        for (int i = 0; i < words.length; i++) {
            String name = words[i].trim();
            if (name.endsWith("=")) { //$NON-NLS-1$
                controls[i] = new JTextField(current.checked(words[i]) ? current.get(words[i]) : "", 8); //$NON-NLS-1$
                JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                panel.add(new JLabel(name));
                panel.add(controls[i]);
                wordsPanel.add(panel);
            }
            else {
                controls[i] = new JCheckBox(name, current.checked(words[i]));
                wordsPanel.add(controls[i]);
            }
        }
        getContentPane().add(wordsPanel, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(options.getString("TEXT_OK"), GUIUtils.loadImageIcon("options/ok.png")); //$NON-NLS-1$ //$NON-NLS-2$
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The words are joined in list order, a field only when it holds a value
                StringBuffer chosen = new StringBuffer();
                for (int i = 0; i < words.length; i++) {
                    if (controls[i] instanceof JTextField) {
                        String value = ((JTextField) controls[i]).getText().trim();
                        if (value.length() > 0) chosen.append(words[i]).append(value);
                    }
                    else if (((JCheckBox) controls[i]).isSelected()) chosen.append(words[i]);
                }
                FormatOptionsDialog.this.options.setFormatOptions(index, chosen.toString());
                result = OptionsDialog.OK;
                dispose();
            }
        });
        buttons.add(okButton);
        JButton cancelButton = new JButton(options.getString("TEXT_CANCEL"), GUIUtils.loadImageIcon("options/cancel.png")); //$NON-NLS-1$ //$NON-NLS-2$
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(cancelButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        pack();
        GUIUtils.centerWindow(this, owner);
    }

    /**
     * @return 1 after OK, 0 otherwise
     */
    public int getResult() {
        return result;
    }

    /**
     * @return the edited copy of the options
     */
    public ConversionOptions getOptions() {
        return options;
    }
}
