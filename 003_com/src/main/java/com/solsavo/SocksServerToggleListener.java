/*
 * Passes a boolean property change on to the SOCKS server's setInterceptDefaultPorts(); the
 * event's new value must be a Boolean. proxyManager is only checked for null and not kept, while
 * socksServer is stored unchecked.
 */
package com.solsavo;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class SocksServerToggleListener implements PropertyChangeListener {

    private SOCKSProxyServer socksServer;


    SocksServerToggleListener(final ProxyManager proxyManager, final SOCKSProxyServer socksServer) {
        this.socksServer = socksServer;
        Objects.requireNonNull(proxyManager);
    }


    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        socksServer.setInterceptDefaultPorts(((Boolean) event.getNewValue()).booleanValue());
    }
}
