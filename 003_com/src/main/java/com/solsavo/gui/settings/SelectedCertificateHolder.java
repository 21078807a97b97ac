package com.solsavo.gui.settings;

import com.solsavo.config.ClientSslCertificate;
import com.xk72.keystore.KeyEntry;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of the client certificates table: a ClientSslCertificate plus, for a certificate imported
 * while the settings are open, its key entry (stored in the certificate store on save).
 */
@Getter
@Setter
class SelectedCertificateHolder extends ClientSslCertificate {
    private KeyEntry keyEntry;

    final KeyEntry getActualCertificate() {
        return keyEntry;
    }

    final void setActualCertificate(KeyEntry keyEntry) {
        this.keyEntry = keyEntry;
    }
}
