/*
 * Map key that pairs an X500 principal with an X509 certificate, either of which may be null; two
 * keys match when both parts are equal, and hashCode uses the same two parts so equal keys hash
 * alike.
 */
package com.xk72.proxy.ssl;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/* package private */ final class PrincipalCertificateKey {

    private final X500Principal principal;

    private final X509Certificate certificate;

    PrincipalCertificateKey(X500Principal principal, X509Certificate certificate) {
        this.principal = principal;
        this.certificate = certificate;
    }

    @Override
    public final int hashCode() {
        // Computes 31*(31+certHash)+principalHash, counting a null part as 0, so a key with both
        // parts null hashes to 961.
        return 31 * (31 + (this.certificate == null ? 0 : this.certificate.hashCode())) + (this.principal == null ? 0 : this.principal.hashCode());
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, not a subclass; null on both sides counts as equal, null
        // on one side as different.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final PrincipalCertificateKey other = (PrincipalCertificateKey) obj;
        if (this.certificate == null) {
            if (other.certificate != null) {
                return false;
            }
        } else if (!this.certificate.equals(other.certificate)) {
            return false;
        }
        if (this.principal == null) {
            if (other.principal != null) {
                return false;
            }
        } else if (!this.principal.equals(other.principal)) {
            return false;
        }
        return true;
    }

}
