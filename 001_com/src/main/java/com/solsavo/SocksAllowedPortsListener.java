/*
 * Property change listener that passes the new value to the SOCKS server as its tunnel ports.
 */
package com.solsavo;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SocksAllowedPortsListener implements PropertyChangeListener {

    private ProxyManager target;
    private SOCKSProxyServer server;

    SocksAllowedPortsListener(ProxyManager target, SOCKSProxyServer server) {
        this.target = target;
        this.server = server;
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        // The new value must be an int array; any other type throws ClassCastException.
        this.server.setTunnelPorts((int[]) evt.getNewValue());
    }

}
