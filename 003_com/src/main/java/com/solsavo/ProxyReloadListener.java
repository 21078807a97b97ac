/*
 * Reacts to any property change by having the proxy manager refresh its throttling; the event's
 * contents are ignored, and proxyManager must be non-null.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class ProxyReloadListener implements PropertyChangeListener {

    private ProxyManager proxyManager;


    ProxyReloadListener(final ProxyManager proxyManager) {
        this.proxyManager = Objects.requireNonNull(proxyManager);
    }


    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        proxyManager.refreshThrottling();
    }
}
