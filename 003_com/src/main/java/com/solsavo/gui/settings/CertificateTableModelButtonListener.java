/*
 * Re-evaluates a button's enabled state whenever the table's model changes, using the same
 * removable-selection check as the selection listener, so adding or deleting rows keeps the button
 * in step.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class CertificateTableModelButtonListener implements TableModelListener {
    private JButton button;
    private JTable table;

    CertificateTableModelButtonListener(ServerSSLCertificatesSettingsPanel panel, JButton button, JTable table) {
        this.button = button;
        this.table = table;
        Objects.requireNonNull(panel);
    }

    @Override
    public final void tableChanged(TableModelEvent e) {
        this.button.setEnabled(ServerSSLCertificatesSettingsPanel.hasRemovableSelection(this.table));
    }
}
