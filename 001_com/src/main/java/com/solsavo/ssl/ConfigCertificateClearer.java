package com.solsavo.ssl;

import com.solsavo.CharlesContext;
import com.solsavo.config.ClientSslCertificate;
import com.solsavo.config.ProxyConfiguration;

/**
 * Store listener that passes each state change on to the root certificate manager, then updates
 * the configuration.
 */
final class ConfigCertificateClearer implements CertificateStoreListener {
    private RootCertificateManager delegate;
    
    ConfigCertificateClearer(RootCertificateManager delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public final void onStateChanged(CertificateStore.CertificateStoreState state) {
        // The delegate runs first, for every state.
        delegate.configureRootCertificate(state);
        // On UNINITIALISED, the SSL certificate and any client certificates that carry encoded
        // data are removed. Certificates without encoded data are kept.
        if (state == CertificateStore.CertificateStoreState.UNINITIALISED) {
            // Clear configured certificates that carry encoded data
            ProxyConfiguration configuration = CharlesContext.getInstance().getConfiguration().getSslConfiguration();
            if (configuration.getCertificate() != null && configuration.getCertificate().getEncodedData() != null) {
                configuration.setCertificate((CertificateConfiguration) null);
            }
            for (ClientSslCertificate certificate : CharlesContext.getInstance().getConfiguration().getClientCertificateConfiguration().getCertificates()) {
                if (certificate.getCertificate() != null && certificate.getCertificate().getEncodedData() != null) {
                    certificate.setCertificate((CertificateConfiguration) null);
                }
            }
        }
        // On UNLOCKED, the certificates already stored are installed.
        if (state == CertificateStore.CertificateStoreState.UNLOCKED) {
            delegate.installStoredCertificates();
        }
    }
}
