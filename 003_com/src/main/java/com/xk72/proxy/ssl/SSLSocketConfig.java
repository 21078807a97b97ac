/*
 * Holds the protocol and cipher suite arrays for one TLS connection attempt. Equality compares the
 * array contents, so a config can be found again in a hash set, such as the set of failed configs.
 */
package com.xk72.proxy.ssl;

import java.util.Arrays;

/**
 * The protocols and cipher suites enabled for one attempt to connect to a TLS server; null leaves
 * the JSSE defaults.
 */
/* package private */ final class SSLSocketConfig {

    private final String[] protocols;
    private final String[] cipherSuites;

    SSLSocketConfig(final String[] protocols, final String[] cipherSuites) {
        this.protocols = protocols;
        this.cipherSuites = cipherSuites;
    }

    String[] getProtocols() {
        return protocols;
    }

    String[] getCipherSuites() {
        return cipherSuites;
    }

    @Override
    public boolean equals(final Object o) {
        // Arrays.equals counts two nulls as equal, so two all-default configs match.
        return o instanceof SSLSocketConfig && Arrays.equals(protocols, ((SSLSocketConfig) o).protocols)
                && Arrays.equals(cipherSuites, ((SSLSocketConfig) o).cipherSuites);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode of null is 0, so a config with both arrays null hashes to 0.
        return 31 * Arrays.hashCode(protocols) + Arrays.hashCode(cipherSuites);
    }

    @Override
    public String toString() {
        // Protocols are listed in full, while cipher suites are only counted.
        return "protocols " + (protocols == null ? "default" : Arrays.toString(protocols)) + ", cipher suites "
                + (cipherSuites == null ? "default" : cipherSuites.length + " listed");
    }
}
