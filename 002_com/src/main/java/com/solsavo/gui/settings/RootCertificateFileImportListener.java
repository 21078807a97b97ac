/*
 * Takes a certificate chosen through the import helper for the file import action, copies it into
 * the given certificate store, wraps the stored entry as a root certificate and gives it to the
 * action's owning panel.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;

import java.io.IOException;
import java.util.Objects;

/**
 * Listener that stores a selected certificate and makes it the root certificate.
 */
final class RootCertificateFileImportListener implements ImportCertificateHelper.CertificateSelectedListener {
    private CertificateStore store;
    private RootSSLCertificateSettingsPanel.FileImportAction panel;

    RootCertificateFileImportListener(RootSSLCertificateSettingsPanel.FileImportAction panel,
                                      CertificateStore store) {
        this.store = store;
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void certificateSelected(com.xk72.keystore.KeyEntry certificate) {
        // A null selection is ignored and the current root certificate stays as it is.
        if (certificate != null) {
            try {
                // The entry returned by the store is wrapped, not the one passed in, so the panel
                // holds what the store kept.
                final com.xk72.keystore.KeyEntry storeCertificate = store.importCertificate(certificate);
                final com.solsavo.ssl.RootCertificate sslCertificate
                    = new com.solsavo.ssl.RootCertificate(storeCertificate);
                panel.owner.setRootCertificate(sslCertificate);
            } catch (CertificateStoreException | IOException e) {
                // On a store or I/O failure the panel is not updated; the error goes to the
                // application context under the title Import Failed.
                CharlesContext.getInstance().error("Import Failed", e);
            }
        }
    }
}
