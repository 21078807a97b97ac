package com.xk72.proxy.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Supplies the client certificates configured for the TLS servers the proxy connects to.
 */
public interface ClientCertificateProvider {

    boolean hasClientCertificates(String host, int port);

    /**
     * Adds the certificates configured for host:port, with their keys, to the key store.
     */
    void addClientCertificates(String host, int port, KeyStore clientKeyStore, char[] clientKeyStorePassword) throws KeyStoreException;
}
