package com.solsavo.gui.settings;

import com.xk72.keystore.KeyEntry;

import java.util.Objects;

final class ClientCertificateSelectionForwarder implements ImportCertificateHelper.CertificateSelectedListener {
    private ClientSSLCertificatesSettingsPanel.MyFormPanel.ImportP12Action owner;

    ClientCertificateSelectionForwarder(ClientSSLCertificatesSettingsPanel.MyFormPanel.ImportP12Action panel2) {
        Objects.requireNonNull(panel2);
        this.owner = panel2;
    }

    @Override
    public final void certificateSelected(KeyEntry keyEntry) {
        // Forwards the chosen entry to the enclosing panel through the form panel, with no filtering
        // here.
        this.owner.formPanel.showCertificate(keyEntry);
    }
}
