/*
 * Forwards a certificate picked through the import helper to the form panel held by the given
 * ImportPemAction, which shows it; the forwarder keeps no other state.
 */
package com.solsavo.gui.settings;

import com.xk72.keystore.KeyEntry;

final class CertificateSelectionForwarder implements ImportCertificateHelper.CertificateSelectedListener {
    private ClientSSLCertificatesSettingsPanel.MyFormPanel.ImportPemAction formPanel;

    CertificateSelectionForwarder(ClientSSLCertificatesSettingsPanel.MyFormPanel.ImportPemAction formPanel) {
        this.formPanel = formPanel;
    }

    @Override
    public final void certificateSelected(KeyEntry keyEntry) {
        this.formPanel.formPanel.showCertificate(keyEntry);
    }
}
