package com.solsavo.gui.settings;

@FunctionalInterface
public interface ImportCertificateHelper$CertificateSelectedListener {

    /**
     * Receives the imported entry. From the PEM import the entry may be null.
     */
    void certificateSelected(com.xk72.keystore.KeyEntry certificate);
}
