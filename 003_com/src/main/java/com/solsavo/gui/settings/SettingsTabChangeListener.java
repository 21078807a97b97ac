/*
 * Shows the shared two-button bar only while the current settings tab is an import/export panel,
 * and lets that panel set up both buttons first.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SettingsTabChangeListener implements ChangeListener {

    private JButton firstButton;
    private JButton secondButton;
    private JPanel buttonPanel;
    private SettingsDialog settingsDialog;

    /**
     * Only the dialog is null-checked; the buttons and panel are kept as given and used on each
     * tab change.
     */
    SettingsTabChangeListener(SettingsDialog in, JButton field1, JButton field2, JPanel field3) {
        this.firstButton = field1;
        this.secondButton = field2;
        this.buttonPanel = field3;
        this.settingsDialog = Objects.requireNonNull(in);
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        SettingsPanel settingsPanel = settingsDialog.getCurrentPanel();
        // Any other panel type, or a null panel, hides the bar.
        if (settingsPanel instanceof ImportExportPanel) {
            ((ImportExportPanel) settingsPanel).prepareForImportExportButtons(firstButton, secondButton);
            buttonPanel.setVisible(true);
        } else {
            buttonPanel.setVisible(false);
        }
    }
}
