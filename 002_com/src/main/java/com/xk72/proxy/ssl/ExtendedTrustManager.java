/*
 * Wraps an X509TrustManager so that issuer certificates added at run time are also trusted for
 * server chains. A server chain whose last certificate equals an added issuer is accepted without
 * the delegate when every link verifies. Any other server chain, and every client chain, goes to
 * the delegate. getAcceptedIssuers joins the delegate's issuers with the added ones and caches the
 * array until addAcceptedIssuer clears it.
 */
package com.xk72.proxy.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public final class ExtendedTrustManager implements X509TrustManager {
    private X509TrustManager delegate;
    private List<X509Certificate> extraIssuers;
    private X509Certificate[] cachedIssuers;

    public ExtendedTrustManager(X509TrustManager aTm) {
        delegate = aTm;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] aChain, String aAuthType) throws CertificateException {
        delegate.checkClientTrusted(aChain, aAuthType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] aChain, String aAuthType) throws CertificateException {
        // The last element is taken as the root, so the chain must hold at least one certificate.
        X509Certificate root = aChain[aChain.length-1];
        if (extraIssuers != null) {
            for (X509Certificate extraIssuer : extraIssuers) {
                // Matching uses certificate equality, so the exact added certificate must end the
                // chain; if it matches but the links fail, the loop goes on and the delegate
                // decides.
                if (root.equals(extraIssuer) && isSignedChain(aChain))
                    return;
            }
        }

        delegate.checkServerTrusted(aChain, aAuthType);
    }

    /**
     * Each certificate must verify against the public key of the one after it, the certificates
     * below the root must be within their validity dates, and intermediates must be CAs; a
     * one-element chain always passes.
     */
    private static boolean isSignedChain(X509Certificate[] aChain) {
        try {
            // Stops one short of the end, so the root itself is neither date-checked nor verified:
            // a chain of 3 checks indices 0 and 1.
            for (int i = 0; i < aChain.length - 1; i++) {
                aChain[i].checkValidity();
                // getBasicConstraints returns -1 for a certificate that is not a CA, so any
                // intermediate above index 0 without the CA flag fails the chain.
                if (i > 0 && aChain[i].getBasicConstraints() < 0)
                    return false;
                aChain[i].verify(aChain[i + 1].getPublicKey());
            }
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Hands back the same cached array on every call until a new issuer is added.
        if (cachedIssuers != null) {
            return cachedIssuers;
        }

        X509Certificate[] issuers = delegate.getAcceptedIssuers();
        if (extraIssuers != null) {
            X509Certificate[] extra = new X509Certificate[extraIssuers.size()];
            extra = extraIssuers.toArray(extra);
            X509Certificate[] all = new X509Certificate[issuers.length+extra.length];
            System.arraycopy(issuers, 0, all, 0, issuers.length);
            System.arraycopy(extra, 0, all, issuers.length, extra.length);
            issuers = all;
        }

        // With no extra issuers the delegate's own array is cached as it is.
        return cachedIssuers = issuers;
    }

    public final void addAcceptedIssuer(X509Certificate aCertificate) {
        if (aCertificate == null)
            throw new NullPointerException("addAcceptedIssuer certificate was null");

        if (extraIssuers == null)
            extraIssuers = new ArrayList<X509Certificate>();
        extraIssuers.add(aCertificate);

        // Clearing the cache makes the next getAcceptedIssuers rebuild the merged array.
        cachedIssuers = null; // needs updating
    }
}
