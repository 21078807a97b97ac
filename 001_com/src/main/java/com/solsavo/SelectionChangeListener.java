/*
 * On any property change, whatever the event holds, re-applies the proxy settings. If the manager
 * accepts them and either the HTTP or the SOCKS port differs from -1, it enables the system proxy
 * through each platform helper in turn.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SelectionChangeListener implements PropertyChangeListener{
    private ProxyManager settings;

    SelectionChangeListener(ProxyManager settings) {
        this.settings = settings;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        if (!settings.applyProxySettings()) {
            return;
        }

        final int httpPort = settings.getHttpPort();
        final int socksPort = settings.getSocksPort();

        // Example: HTTP 8888 with SOCKS -1 still enables the proxy; both ports at -1 skips all
        // three calls.
        if (httpPort != -1 || socksPort != -1) {
            SystemProxySupport.enableWindowsProxy();
            SystemProxySupport.enableMacProxy();
            SystemProxySupport.enableLinuxProxy();
        }
    }
}
