/*
 * Lets the user pick a directory for the panel's path field. The chooser opens at whatever the
 * field currently holds, and the chosen directory is written back to the field.
 */
package com.solsavo.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JFileChooser;

final class BrowseFileActionListener implements ActionListener {
    private MirrorTool.MySettingsPanel panel;

    BrowseFileActionListener(MirrorTool.MySettingsPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        JFileChooser chooser;
        (chooser = new JFileChooser(this.panel.tfPath.getText())).setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling or closing the dialog leaves the field's text as it was.
        if (chooser.showOpenDialog(this.panel) == JFileChooser.APPROVE_OPTION) {
            this.panel.tfPath.setText(chooser.getSelectedFile().getAbsolutePath());
        }

    }
}
