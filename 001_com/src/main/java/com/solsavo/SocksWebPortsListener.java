/*
 * Reacts to a property change by passing the event's new value to the SOCKS proxy server's
 * allowWebPorts setting.
 */
package com.solsavo;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Handles socks web ports
 *
 */
final class SocksWebPortsListener implements PropertyChangeListener {

    private SOCKSProxyServer proxyServer;
    private ProxyManager proxyManager;

    SocksWebPortsListener(ProxyManager proxyManager, SOCKSProxyServer proxyServer) {
        this.proxyManager = proxyManager;
        this.proxyServer = proxyServer;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent environmentOptionChangedEvent) {
        // The new value is unboxed to boolean, so a null or non-Boolean value throws at this cast.
        this.proxyServer.setAllowWebPorts((boolean)environmentOptionChangedEvent.getNewValue());
    }
}
