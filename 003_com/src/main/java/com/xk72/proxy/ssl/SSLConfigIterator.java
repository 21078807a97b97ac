package com.xk72.proxy.ssl;

/**
 * A position in the sequence of fallback configurations: each cipher choice with each protocol
 * group, first without and then (where the JVM supports it) with the SSLv2 hello.
 */
/* package private */ final class SSLConfigIterator {

    int cipherChoice;
    int protocolChoice;
    boolean v2Hello;

    SSLConfigIterator(final int cipherChoice, final int protocolChoice, final boolean v2Hello) {
        this.cipherChoice = cipherChoice;
        this.protocolChoice = protocolChoice;
        this.v2Hello = v2Hello;
    }

    /**
     * Moves to the next configuration; false when there is none.
     */
    boolean advance() {
        if (++cipherChoice < SSLSocketConfigurationGenerator.CipherChoice.values().length) {
            return true;
        }
        cipherChoice = 0;
        if (++protocolChoice < SSLSocketConfigurationGenerator.PROTOCOL_GROUPS.length) {
            return true;
        }
        protocolChoice = 0;
        if (!v2Hello && SSLSocketConfigurationGenerator.sslv2HelloSupported) {
            v2Hello = true;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return SSLSocketConfigurationGenerator.CipherChoice.values()[cipherChoice] + " ciphers, protocols "
                + String.join("/", SSLSocketConfigurationGenerator.PROTOCOL_GROUPS[protocolChoice]) + (v2Hello ? " with SSLv2 hello" : "");
    }
}
