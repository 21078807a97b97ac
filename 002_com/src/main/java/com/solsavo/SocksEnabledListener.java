/*
 * Passes the observed property's new value to the SOCKS server as its allow-standard-ports flag.
 * The ChangeTarget is only checked for null and is not kept.
 */
package com.solsavo;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class SocksEnabledListener implements PropertyChangeListener {

  private SOCKSProxyServer server;

  SocksEnabledListener(ChangeTarget fc, SOCKSProxyServer server) {
    this.server = server;
    Objects.requireNonNull(fc);
  }

  @Override
  public final void propertyChange(PropertyChangeEvent txn) {
    // The new value must be a non-null Boolean, or the cast or unboxing throws.
    server.setAllowStandardPorts(((Boolean) txn.getNewValue()).booleanValue());
  }

}
