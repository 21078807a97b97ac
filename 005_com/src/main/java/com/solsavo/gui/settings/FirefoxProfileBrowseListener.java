/*
 * Lets the user browse for a profile directory. It opens a directories-only file chooser that
 * starts at the path in the panel's profilePath field. If the user approves, the chosen absolute
 * path is written back into that field and the form is refreshed.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class FirefoxProfileBrowseListener implements ActionListener {
    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel.MozillaFirefoxPanel firefoxPanel;

    FirefoxProfileBrowseListener(ProxySettingsPanel.MozillaFirefoxPanel firefoxPanel, ProxySettingsPanel settingsPanel) {
        this.firefoxPanel = firefoxPanel;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser(this.firefoxPanel.profilePath.getText());
        chooser.setDialogTitle("Choose the Mozilla Firefox profiles directory or a specific profile");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling or an error leaves both the text and the form as they were.
        if (chooser.showOpenDialog(this.firefoxPanel) == JFileChooser.APPROVE_OPTION) {
            this.firefoxPanel.profilePath.setText(chooser.getSelectedFile().getAbsolutePath());
            this.firefoxPanel.updateForm();
        }
    }
}
