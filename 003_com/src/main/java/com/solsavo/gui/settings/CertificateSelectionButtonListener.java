/*
 * Enables or disables a button according to whether the table's current selection can be removed,
 * using the settings panel's static check each time the selection settles.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class CertificateSelectionButtonListener implements ListSelectionListener {
    private JButton button;
    private JTable table;

    CertificateSelectionButtonListener(ServerSSLCertificatesSettingsPanel panel, JButton button, JTable table) {
        this.button = button;
        this.table = table;
        Objects.requireNonNull(panel);
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // Events fired while a selection is still being dragged are skipped, so the button is
        // updated once per finished selection.
        if (!e.getValueIsAdjusting()) {
            this.button.setEnabled(ServerSSLCertificatesSettingsPanel.hasRemovableSelection(this.table));
        }

    }
}
