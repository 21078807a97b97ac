/*
 * Handles a certificate chosen in the import helper for the root certificate panel. It imports the
 * certificate into the owner's val$certStore, wraps the stored entry as a ProxyCertificate and
 * adds it to the owner's this$0 panel.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.ProxyCertificate;
import com.xk72.keystore.KeyEntry;

import java.io.IOException;

final class RootCertificateImportListener
        implements ImportCertificateHelper.CertificateSelectedListener {

    private RootSSLCertificateSettingsPanel$2 owner;

    RootCertificateImportListener(RootSSLCertificateSettingsPanel$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void certificateSelected(KeyEntry cert) {
        // A null selection does nothing.
        if (cert != null) {
            try {
                // The wrapped entry is the one the store returns, not the one the user selected.
                KeyEntry importedCert = owner.val$certStore.importCertificate(cert);
                ProxyCertificate pCert = new ProxyCertificate(importedCert);
                owner.this$0.addCertificate(pCert);
            }
            catch (CertificateStoreException | IOException e) {
                // A store or I/O failure skips the add and is reported through the application
                // context as "Import Failed".
                CharlesContext.getInstance().error("Import Failed", e);
            }
        }
    }
}
