/*
 * Re-evaluates a button's enabled state whenever the table model reports any change, enabling the
 * button only when the static hasRemovableSelection check on the table returns true, so the button
 * follows every table update.
 */
package com.solsavo.gui.settings;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class CertificateTableListener implements TableModelListener {
    private JButton button;
    private JTable table;
    private ServerSSLCertificatesSettingsPanel panel;

    CertificateTableListener(ServerSSLCertificatesSettingsPanel panel, JButton button, JTable table) {
        this.panel = panel;
        this.button = button;
        this.table = table;
    }

    @Override
    public final void tableChanged(TableModelEvent tme) {
        button.setEnabled(ServerSSLCertificatesSettingsPanel.hasRemovableSelection(table));
    }
}
