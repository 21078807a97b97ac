/*
 * Shows or hides a shared import/export button strip as the settings dialog switches panels. On
 * each change it asks the dialog for its current panel. A panel implementing ImportExportPanel is
 * handed the two buttons to configure, and then the strip is shown. Any other panel hides the
 * strip.
 */
package com.solsavo.gui.settings;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ImportExportButtonsListener implements ChangeListener
{
    private JButton importButton;
    private JButton exportButton;
    private JPanel buttonsPanel;
    private SettingsDialog settingsDialog;

    ImportExportButtonsListener( final SettingsDialog dialog, final JButton importButton, final JButton exportButton, final JPanel panel )
    {
        this.settingsDialog = dialog;
        this.importButton = importButton;
        this.exportButton = exportButton;
        this.buttonsPanel = panel;
    }

    @Override
    public final void stateChanged( final ChangeEvent event )
    {
        final SettingsPanel currentPanel = settingsDialog.getCurrentPanel();
        if ( currentPanel instanceof ImportExportPanel )
        {
            ImportExportPanel importExportPanel = (ImportExportPanel) currentPanel;
            // The current panel receives the buttons before the strip is made visible, and this
            // happens on every switch to it, not only the first.
            importExportPanel.prepareForImportExportButtons( importButton, exportButton );
            buttonsPanel.setVisible( true );
        }
        else
        {
            buttonsPanel.setVisible( false );
        }
    }
}
