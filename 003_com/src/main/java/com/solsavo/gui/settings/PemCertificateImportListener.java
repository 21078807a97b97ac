/*
 * Receives the key entry chosen in the PEM import action and adds it to the certificate store as a
 * client certificate. It then wraps the entry the store returns in a CertificateConfiguration and
 * sets that as the root certificate of the panel that owns the action. Store and I/O failures are
 * caught and passed to the context's error method under the title "Import Failed".
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateConfiguration;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;
import com.xk72.keystore.KeyEntry;

import java.io.IOException;
import java.util.Objects;

final class PemCertificateImportListener implements ImportCertificateHelper.CertificateSelectedListener {

    private CertificateStore store;

    private RootSSLCertificateSettingsPanel.ImportPemAction owner;

    PemCertificateImportListener(RootSSLCertificateSettingsPanel.ImportPemAction panel, CertificateStore certificateStore) {
        this.store = certificateStore;
        Objects.requireNonNull(panel);
        this.owner = panel;
    }

    @Override
    public final void certificateSelected(KeyEntry keyEntry) {
        // A null entry does nothing: nothing is imported and no error is reported.
        if (keyEntry != null) {
            try {
                KeyEntry returnedEntry = store.addClientCertificate(keyEntry);
                // The entry returned by addClientCertificate is wrapped, not the argument, so the
                // configuration uses whatever the store handed back.
                CertificateConfiguration config = new CertificateConfiguration(returnedEntry);
                this.owner.outer.setRootCertificate(config);

            } catch (CertificateStoreException | IOException ex) {
                CharlesContext.getInstance().error("Import Failed", ex);
            }
        }
    }

}
