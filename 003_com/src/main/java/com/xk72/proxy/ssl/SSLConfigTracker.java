package com.xk72.proxy.ssl;

import java.util.HashSet;
import java.util.Set;

/**
 * What is known about connecting to one host: the configurations that failed, and the one that
 * last worked.
 */
/* package private */ final class SSLConfigTracker {

    private final Set<SSLSocketConfig> failed = new HashSet<>();
    private SSLConfigIterator configIterator;

    synchronized boolean isBlacklisted(final SSLSocketConfig config) {
        return failed.contains(config);
    }

    synchronized void markFailed(final SSLSocketConfig config) {
        failed.add(config);
    }

    synchronized SSLConfigIterator getConfigIterator() {
        return configIterator;
    }

    synchronized void setConfigIterator(final SSLConfigIterator configIterator) {
        this.configIterator = configIterator;
    }

    synchronized void reset() {
        failed.clear();
        configIterator = null;
    }
}
