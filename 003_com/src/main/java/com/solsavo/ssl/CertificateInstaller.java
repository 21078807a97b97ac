/*
 * Keeps SSLContextFactory in step with certificate store changes: an added key entry gets an SSL
 * context registered for it, and a removed one has its context unregistered.
 */
package com.solsavo.ssl;

import com.solsavo.CharlesContext;
import com.xk72.keystore.KeyEntry;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Objects;

final class CertificateInstaller implements CertificateChangeListener {

    CertificateInstaller(final SslManager sslManager) {
        super();
        Objects.requireNonNull(sslManager);
    }

    @Override
    public final void onCertificateRemoved(final KeyEntry keyEntry) {
        SSLContextFactory.unregisterContext(keyEntry);
    }

    @Override
    public final void onCertificateAdded(final KeyEntry entry) {
        // Registration failures are reported through the application context, not thrown, so a
        // caller looping over several entries carries on with the rest.
        try {
            SSLContextFactory.registerContext(entry);
        } catch (final IOException | GeneralSecurityException e) {
            CharlesContext.getInstance().error(e);
        }
    }
}
