package com.solsavo.gui.settings;

import com.solsavo.config.ClientSslCertificate;
import com.xk72.keystore.KeyEntry;

import lombok.Getter;
import lombok.Setter;

/**
 * Adds a KeyEntry field with Lombok accessors to ClientSslCertificate.
 */
@Getter
@Setter
class SelectedCertificateHolder extends ClientSslCertificate {
    private KeyEntry certificate2;
}
