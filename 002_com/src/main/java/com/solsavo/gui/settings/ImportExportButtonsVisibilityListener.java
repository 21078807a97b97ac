package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the shared add and remove buttons only while the selected settings panel is an
 * ImportExportPanel.
 */
final class ImportExportButtonsVisibilityListener implements ChangeListener {
    private JButton addButton;
    private JButton removeButton;
    private JPanel buttonsPanel;
    /*
     * The dialog whose selected settings panel decides the buttons' visibility.
     */
    private SettingsDialog dialog;

    /**
     * Only the dialog is null-checked. The buttons and the panel are stored as given.
     */
    ImportExportButtonsVisibilityListener(SettingsDialog dialog, JButton addButton, JButton removeButton, JPanel panel) {
        this.addButton = addButton;
        this.removeButton = removeButton;
        this.buttonsPanel = panel;

        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
          /*
           * Get the currently-selected settings panel; if the panel is an import/export panel, then show the
           * import/export buttons panel.
           */
        SettingsPanel settingsPanel = dialog.getSelectedPanel();
        if (settingsPanel instanceof ImportExportPanel) {
            ((ImportExportPanel) settingsPanel).prepareForImportExportButtons(addButton, removeButton);
            buttonsPanel.setVisible(true);
        } else buttonsPanel.setVisible(false);
    }
}
