package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JFileChooser;

final class TabTitleListener implements ActionListener {
    /*
     * The Mozilla Firefox settings panel whose profile path is browsed for.
     */
    private ProxySettingsPanel.MozillaFirefoxPanel panel;

    TabTitleListener(ProxySettingsPanel.MozillaFirefoxPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /*
     * Lets the user choose the Firefox profile directory and puts the chosen
     * path into the profile path field.
     *
     * @param event the event that caused this method to be called.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // The chooser opens at the path currently typed in the field.
        JFileChooser chooser = new JFileChooser(panel.profilePath.getText());
        chooser.setDialogTitle("Choose the Mozilla Firefox profiles directory or a specific profile");
        // Only directories can be chosen, whether that is the profiles directory or a single
        // profile.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog(panel);
        // Cancelling or an error leaves the field and the form unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The absolute path is stored, and the form is refreshed straight after.
            panel.profilePath.setText(chooser.getSelectedFile().getAbsolutePath());
            panel.updateForm();
        }
    }
}
