/*
 * Passes a certificate chosen in the import helper unchanged to the owner's this$0 panel as its
 * selected certificate.
 */
package com.solsavo.gui.settings;

import com.xk72.keystore.KeyEntry;

final class CertificateForwardListener
        implements ImportCertificateHelper.CertificateSelectedListener {

    private ClientSSLCertificatesSettingsPanel$MyFormPanel$2 owner;

    CertificateForwardListener(ClientSSLCertificatesSettingsPanel$MyFormPanel$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void certificateSelected(KeyEntry cert) {
        // No null check is made here, so a null selection is forwarded as it is.
        owner.this$0.setSelectedCertificate(cert);
    }
}
