/*
 * Passes each property change's new value, cast to an int array, to the SOCKS server as its
 * intercept port ranges.
 */
package com.solsavo;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class SocksSettingsListener implements PropertyChangeListener {
  private SOCKSProxyServer server;

  SocksSettingsListener(final ProxyManager manager, final SOCKSProxyServer server) {
    this.server = server;
    // The manager is only checked for null and not kept.
    Objects.requireNonNull(manager);
  }

  @Override
  public final void propertyChange(final PropertyChangeEvent e) {
    server.setInterceptPortRanges(((int[]) e.getNewValue()));
  }
}
