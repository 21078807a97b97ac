/*
 * Reacts to a boolean property change by switching the SOCKS proxy server's use of the HTTP tunnel
 * on or off to match the new value.
 */
package com.solsavo;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProxyEnabledListener implements PropertyChangeListener {
    private ProxyManager settings;
    private SOCKSProxyServer server;

    ProxyEnabledListener(ProxyManager settings, SOCKSProxyServer server) {
        this.settings = settings;
        this.server = server;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // The event's new value must be a Boolean for this cast.
        final boolean selected = ((Boolean)event.getNewValue()).booleanValue();
        server.setUseHttpTunnel(selected);
    }
}
