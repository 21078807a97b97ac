/*
 * Thread-safe set of SSL parameter sets that have failed, plus a current client certificate.
 * Access to the set is synchronized on the tracker, and clear resets both.
 */
package com.xk72.proxy.ssl;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

final class ConfigurationTracker {

    private final Set<SSLParameterSet> failedConfigurations = new HashSet<>();

    /**
     * Volatile, so the unsynchronized Lombok getter and setter see the latest value across
     * threads.
     */
    @Getter @Setter
    private volatile ClientCertificate currentCertificate = null;



    public synchronized boolean contains(SSLParameterSet parameterSet) {
        return this.failedConfigurations.contains(parameterSet);
    }

    public synchronized void add(SSLParameterSet parameterSet) {
        this.failedConfigurations.add(parameterSet);
    }



    public synchronized void clear() {
        this.failedConfigurations.clear();
        this.currentCertificate = null;
    }

}
