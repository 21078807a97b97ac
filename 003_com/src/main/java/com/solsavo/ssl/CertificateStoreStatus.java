package com.solsavo.ssl;

import com.solsavo.CharlesContext;
import com.solsavo.config.ClientSslCertificate;
import com.solsavo.config.ProxyConfiguration;

/**
 * Store listener that passes each state change on to the SSL manager, then updates
 * the configuration.
 */
final class CertificateStoreStatus implements CertificateStoreListener {
    private SslManager delegate;
    
    CertificateStoreStatus(SslManager delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public final void onStateChanged(CertificateStore.CertificateStoreState state) {
        // The delegate runs first, for every state.
        delegate.initRootCertificate(state);
        // On UNINITIALISED, the SSL certificate and any client certificates kept in the secure
        // store are removed. Certificates loaded from files are kept.
        if (state == CertificateStore.CertificateStoreState.UNINITIALISED) {
            // Clear configured certificates that live in the store
            ProxyConfiguration configuration = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
            if (configuration.getSslRootCertificate() != null && configuration.getSslRootCertificate().getStoreAlias() != null) {
                configuration.setSslRootCertificate((CertificateConfiguration) null);
            }
            for (ClientSslCertificate certificate : CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration().getCertificates()) {
                if (certificate.getCertificate() != null && certificate.getCertificate().getStoreAlias() != null) {
                    certificate.setCertificate((CertificateConfiguration) null);
                }
            }
        }
        // On UNLOCKED, the certificates already stored are installed.
        if (state == CertificateStore.CertificateStoreState.UNLOCKED) {
            delegate.installImportedCertificates();
        }
    }
}
