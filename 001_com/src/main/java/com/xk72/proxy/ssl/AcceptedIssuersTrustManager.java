/*
 * Both trust checks are passed straight to the wrapped manager, so it alone decides and throws.
 * Only getAcceptedIssuers adds to it, joining the wrapped manager's issuers with those given
 * through addAcceptedIssuer.
 */
package com.xk72.proxy.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that decides like the one it wraps, and names extra issuers (the program's root
 * certificate) among the accepted ones it advertises.
 */
final class AcceptedIssuersTrustManager implements X509TrustManager {
   private final X509TrustManager delegate;
   private final List<X509Certificate> extraIssuers = new ArrayList<>();

   AcceptedIssuersTrustManager(X509TrustManager delegate) {
      this.delegate = delegate;
   }

   void addAcceptedIssuer(X509Certificate issuer) {
      // Null issuers are skipped, so none are added from here; adding the same issuer twice keeps
      // both.
      if (issuer != null) {
         extraIssuers.add(issuer);
      }
   }

   @Override
   public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      delegate.checkClientTrusted(chain, authType);
   }

   @Override
   public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      delegate.checkServerTrusted(chain, authType);
   }

   @Override
   public X509Certificate[] getAcceptedIssuers() {
      // Built again on each call, so issuers added later show up and each caller gets its own
      // array, with the wrapped manager's issuers first.
      final List<X509Certificate> all = new ArrayList<>(Arrays.asList(delegate.getAcceptedIssuers()));
      all.addAll(extraIssuers);
      return all.toArray(new X509Certificate[0]);
   }
}
