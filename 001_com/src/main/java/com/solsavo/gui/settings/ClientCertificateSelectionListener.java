/*
 * Passes every key entry reported by a certificate selection, null included, straight to
 * setKeyEntry on the object held in the owner's this$0 field.
 */
package com.solsavo.gui.settings;

import com.xk72.nflv.KeyEntry;

final class ClientCertificateSelectionListener implements ImportCertificateHelper$CertificateSelectedListener {
    private ClientSSLCertificatesSettingsPanel$MyFormPanel$2 owner;

    ClientCertificateSelectionListener(ClientSSLCertificatesSettingsPanel$MyFormPanel$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void certificateSelected(KeyEntry key) {
        owner.this$0.setKeyEntry(key);
    }
}
