/*
 * Lets the user pick a Firefox profile location. A directory chooser opens at the path currently
 * typed in the panel. On approval, the chosen absolute path is written back into that field and
 * the form is refreshed.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JFileChooser;

final class FirefoxProfileBrowseListener implements ActionListener {
    private ProxySettingsPanel.MozillaFirefoxPanel panel;

    FirefoxProfileBrowseListener(ProxySettingsPanel.MozillaFirefoxPanel mozillaFirefoxPanel) {
        Objects.requireNonNull(mozillaFirefoxPanel);
        this.panel = mozillaFirefoxPanel;

    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        JFileChooser chooser;
        (chooser = new JFileChooser(this.panel.profilePath.getText())).setDialogTitle("Choose the Mozilla Firefox profiles directory or a specific profile");
        // Directories only, because profiles are directories.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling leaves the path unchanged.
        if (chooser.showOpenDialog(this.panel) == JFileChooser.APPROVE_OPTION) {
            // The full absolute path is stored, and updateForm runs after setText so that it reads
            // the new value.
            this.panel.profilePath.setText(chooser.getSelectedFile().getAbsolutePath());
            this.panel.updateForm();
        }

    }

}
