/*
 * Adds a certificate chosen in the import helper as a new row of the certificates table model,
 * then moves keyboard focus to the table when the model reports a row index.
 */
package com.solsavo.gui.settings;

import com.xk72.keystore.KeyEntry;

import java.util.Objects;

import javax.swing.JTable;

final class ServerCertificateImportAltListener implements ImportCertificateHelper$CertificateSelectedListener {
    private ImportCertificateHelper$CertificatesTableModel model;
    private JTable table;

    ServerCertificateImportAltListener(ServerSSLCertificatesSettingsPanel$5 owner, ImportCertificateHelper$CertificatesTableModel model, JTable table) {
        this.model = model;
        this.table = table;
        Objects.requireNonNull(owner);
    }

    @Override
    public final void certificateSelected(KeyEntry keyEntry) {
        // A negative result from addRow means no row was added, so focus is left where it is.
        if (this.model.addRow(keyEntry) >= 0) {
            this.table.requestFocusInWindow();
        }

    }
}
