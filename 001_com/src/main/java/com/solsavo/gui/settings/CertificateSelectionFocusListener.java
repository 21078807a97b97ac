package com.solsavo.gui.settings;

import com.xk72.nflv.KeyEntry;

final class CertificateSelectionFocusListener implements ImportCertificateHelper$CertificateSelectedListener {
    private ServerSSLCertificatesSettingsPanel$5 panel;

    CertificateSelectionFocusListener(ServerSSLCertificatesSettingsPanel$5 panel) {
        this.panel = panel;
    }

    @Override
    public final void certificateSelected(KeyEntry keyEntry) {
        int row = panel.val$rowsTableModel.addRow(keyEntry);
        // A negative row means no row was added, so focus stays where it is.
        if (row >= 0) {
            panel.val$table.requestFocusInWindow();
        }
    }
}
