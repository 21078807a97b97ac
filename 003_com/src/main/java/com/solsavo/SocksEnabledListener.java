/*
 * Passes the Boolean new value of a property change to the SOCKS server as its intercept-enabled
 * switch.
 */
package com.solsavo;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Listens for enabled status changes of the SOCKS proxy.
 */
final class SocksEnabledListener implements PropertyChangeListener {
  private SOCKSProxyServer socksServer;

  SocksEnabledListener(ProxyManager manager, SOCKSProxyServer socksServer) {
    this.socksServer = socksServer;
    // The manager is only null-checked, not kept.
    Objects.requireNonNull(manager);
  }

  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    // A null new value throws NullPointerException on unboxing, and a value that is not a Boolean
    // throws ClassCastException.
    socksServer.setInterceptEnabled((Boolean) evt.getNewValue());
  }
}
