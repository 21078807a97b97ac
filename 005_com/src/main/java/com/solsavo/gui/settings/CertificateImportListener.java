/*
 * Handles a certificate chosen in the import helper. It imports the certificate into the owner's
 * val$certStore, wraps the stored entry as a ProxyCertificate and adds it to the owner's this$0
 * panel; a failed import is reported instead.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.ProxyCertificate;
import com.xk72.keystore.KeyEntry;

import java.io.IOException;

final class CertificateImportListener
        implements ImportCertificateHelper.CertificateSelectedListener {

    private RootSSLCertificateSettingsPanel$1 owner;

    CertificateImportListener(RootSSLCertificateSettingsPanel$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void certificateSelected(KeyEntry cert) {
        // A null selection does nothing.
        if (cert != null) {
            try {
                // The entry the store returns, not the selected one, is what gets wrapped and
                // added.
                KeyEntry importedCert = owner.val$certStore.importCertificate(cert);
                ProxyCertificate pCert = new ProxyCertificate(importedCert);
                owner.this$0.addCertificate(pCert);
            }
            catch (CertificateStoreException | IOException e) {
                // A store or I/O failure skips the add and goes to the application context's error
                // report, titled "Import Failed".
                CharlesContext.getInstance().error("Import Failed", e);
            }
        }
    }
}
