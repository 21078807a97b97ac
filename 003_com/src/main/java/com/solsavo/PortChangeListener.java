/*
 * Forwards the new value of a property change, which is cast to an int array of ports, to the
 * SOCKS server as its set of intercept ports.
 */
package com.solsavo;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Listens for port changes to the SOCKS proxy.
 */
final class PortChangeListener implements PropertyChangeListener {
  private SOCKSProxyServer socksServer;

  PortChangeListener(ProxyManager manager, SOCKSProxyServer socksServer) {
    this.socksServer = socksServer;
    // The manager is only null-checked, not kept.
    Objects.requireNonNull(manager);
  }

  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    // A new value that is not an int[] throws ClassCastException here.
    socksServer.setInterceptPorts((int[]) evt.getNewValue());
  }
}
