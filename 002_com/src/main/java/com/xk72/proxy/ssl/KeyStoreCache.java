/*
 * Caches a key store and its password per host and port, and reports whether one is cached.
 */
package com.xk72.proxy.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;

public interface KeyStoreCache {    
    public boolean isCached(String host, int port);
    public void cacheKeyStore(String host, int port, KeyStore keyStore, char[] password) throws KeyStoreException;                
}
