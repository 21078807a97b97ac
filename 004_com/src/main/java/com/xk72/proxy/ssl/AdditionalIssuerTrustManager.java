/*
 * Extends an X509 trust manager with extra trust anchors for server chains. checkServerTrusted
 * accepts a chain whose last certificate equals an added issuer once verifyChain passes, and hands
 * every other server chain, and every client chain, to the delegate. addAcceptedIssuer appends to
 * the extra list and clears the array that getAcceptedIssuers caches.
 */
package com.xk72.proxy.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * <p>
 * A TrustManager that adds additional accepted issuers to its delegate.
 * </p>
 */
public final class AdditionalIssuerTrustManager implements X509TrustManager {

  private X509TrustManager delegate;
  /**
   * Null until the first addAcceptedIssuer call; checkServerTrusted and getAcceptedIssuers both
   * treat null as no extra issuers.
   */
  private List<X509Certificate> extraIssuers;
  private X509Certificate[] cachedIssuers;

  public AdditionalIssuerTrustManager(X509TrustManager delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    this.delegate.checkClientTrusted(chain, authType);
  }

  @Override
  public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    // A chain ending in one of the additional issuers is accepted without asking the delegate
    X509Certificate last = chain[chain.length - 1];
    if (this.extraIssuers != null) {
      for (X509Certificate issuer : this.extraIssuers) {
        if (last.equals(issuer)) {
          verifyChain(chain);
          return;
        }
      }
    }
    this.delegate.checkServerTrusted(chain, authType);
  }

  private static void verifyChain(X509Certificate[] chain) throws CertificateException {
    // For a chain of 3, i runs 0 and 1, so each certificate is checked against the next and the
    // last is used only as a signer.
    for (int i = 0; i < chain.length - 1; i++) {
      X509Certificate signer = chain[i + 1];
      chain[i].checkValidity();
      // getBasicConstraints is negative for a non-CA certificate, so such a signer fails, as does
      // a signer whose subject differs from the child's issuer.
      if (signer.getBasicConstraints() < 0 || !chain[i].getIssuerX500Principal().equals(signer.getSubjectX500Principal())) {
        throw new CertificateException("Certificate is not issued by the next certificate in the chain");
      }
      try {
        chain[i].verify(signer.getPublicKey());
      } catch (GeneralSecurityException e) {
        throw new CertificateException(e);
      }
    }
    List<String> usage = chain[0].getExtendedKeyUsage();
    // A leaf without the extension passes; otherwise it must list one of these two identifiers.
    if (usage != null && !usage.contains("1.3.6.1.5.5.7.3.1") && !usage.contains("2.5.29.37.0")) {
      throw new CertificateException("Certificate is not valid for server authentication");
    }
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    X509Certificate[] issuers;
    if ((issuers = this.cachedIssuers) != null) {
      return issuers;
    }

    issuers = this.delegate.getAcceptedIssuers();
    if (this.extraIssuers != null) {
      X509Certificate[] extra = this.extraIssuers.toArray(new X509Certificate[this.extraIssuers.size()]);
      // With 3 delegate issuers and 2 extras, the result holds 5 entries, delegate issuers first.
      X509Certificate[] combined = new X509Certificate[issuers.length + extra.length];
      System.arraycopy(issuers, 0, combined, 0, issuers.length);
      System.arraycopy(extra, 0, combined, issuers.length, extra.length);
      issuers = combined;
    }

    this.cachedIssuers = issuers;
    return issuers;
  }

  public final void addAcceptedIssuer(X509Certificate certificate) {
    if (certificate == null) {
      throw new NullPointerException("addAcceptedIssuer certificate was null");
    } else {
      if (this.extraIssuers == null) {
        this.extraIssuers = new ArrayList();
      }

      this.extraIssuers.add(certificate);
      // The next getAcceptedIssuers call rebuilds the array with the new certificate.
      this.cachedIssuers = null;
    }
  }
}
