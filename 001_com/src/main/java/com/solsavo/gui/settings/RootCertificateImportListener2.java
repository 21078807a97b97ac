/*
 * Imports a selected key entry into the certificate store held by the owner, wraps the resulting
 * entry in a new certificate configuration and makes it the root certificate; a null selection is
 * ignored.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateConfiguration;
import com.solsavo.ssl.CertificateStoreException;
import com.xk72.nflv.KeyEntry;

import java.io.IOException;

final class RootCertificateImportListener2 implements ImportCertificateHelper$CertificateSelectedListener {
    private RootSSLCertificateSettingsPanel$2 owner;

    RootCertificateImportListener2(RootSSLCertificateSettingsPanel$2 owner) {
        this.owner = owner;
    }

    @Override
    public final void certificateSelected(KeyEntry key) {
        if (key != null) {
            try {
                // The configuration is built from whatever importKeyEntry returns, not from the
                // entry passed in.
                KeyEntry keyEntry = owner.val$certStore.importKeyEntry(key);
                CertificateConfiguration config = new CertificateConfiguration(keyEntry);
                owner.this$0.setRootCertificate(config);
            } catch (CertificateStoreException e) {
                CharlesContext.getInstance().error("Import Failed", e);
            } catch (IOException e) {
                CharlesContext.getInstance().error("Import Failed", e);
            }
        }
    }
}
