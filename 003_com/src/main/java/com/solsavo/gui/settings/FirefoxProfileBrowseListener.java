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
        // Mode 1 is DIRECTORIES_ONLY, because profiles are directories.
        chooser.setFileSelectionMode(1);
        // 0 is APPROVE_OPTION. Cancelling leaves the path unchanged.
        if (chooser.showOpenDialog(this.panel) == 0) {
            this.panel.profilePath.setText(chooser.getSelectedFile().getAbsolutePath());
            this.panel.updateForm();
        }

    }

}
