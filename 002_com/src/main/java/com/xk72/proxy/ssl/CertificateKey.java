/*
 * Hash key that pairs an X.500 principal with an X.509 certificate. Two keys are equal only when
 * both parts are equal, and a null part matches only null.
 */
package com.xk72.proxy.ssl;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

final class CertificateKey {
    
    private final X500Principal principal;
    private final X509Certificate certificate;

    CertificateKey(X500Principal principal, X509Certificate certificate) {
        this.principal = principal;
        this.certificate = certificate;
    }

    @Override
    public final int hashCode() {
        // This is the usual multiply-by-31 combination of the two hashes. With both fields null it
        // gives (1*31+0)*31+0 = 961, and equal keys always produce equal hashes.
        int i = 1;
        i = i * 31 + (this.certificate == null ? 0 : this.certificate.hashCode());
        i = i * 31 + (this.principal == null ? 0 : this.principal.hashCode());
        return i;
    }

    @Override
    public final boolean equals(final Object object) {
        if (this == object) { return true; }
        if (object == null) { return false; }

        // Uses an exact class check rather than instanceof, which keeps equals symmetric.
        if (getClass() != object.getClass()) { return false; }

        final CertificateKey other = (CertificateKey)object;
        if (this.certificate == null) {
            if (other.certificate != null) { return false; }
        } else if (!this.certificate.equals(other.certificate)) { return false; }
        if (this.principal == null) {
            if (other.principal != null) { return false; }
        } else if (!this.principal.equals(other.principal)) { return false; }
        return true;
    }
}
