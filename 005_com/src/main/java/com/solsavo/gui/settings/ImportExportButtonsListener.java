/*
 * Shows the import and export buttons only while the dialog's current panel is an
 * ImportExportPanel, and hides their panel otherwise.
 */
package com.solsavo.gui.settings;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ImportExportButtonsListener implements ChangeListener {
    private JButton importButton;
    private JButton exportButton;
    private JPanel buttonPanel;
    private SettingsDialog dialog;

    ImportExportButtonsListener(SettingsDialog dialog, JButton importButton, JButton exportButton, JPanel buttonPanel) {
        this.dialog = dialog;
        this.importButton = importButton;
        this.exportButton = exportButton;
        this.buttonPanel = buttonPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        SettingsPanel panel;
        // A null current panel fails the instanceof test, so the buttons are hidden. On every
        // change, a matching panel prepares the buttons before their panel is made visible.
        if ((panel = this.dialog.currentPanel()) instanceof ImportExportPanel) {
            ((ImportExportPanel) panel).prepareForImportExportButtons(this.importButton, this.exportButton);
            this.buttonPanel.setVisible(true);
        } else {
            this.buttonPanel.setVisible(false);
        }

    }
}
