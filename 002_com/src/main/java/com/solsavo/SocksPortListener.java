/*
 * Hands the observed property's new value to the SOCKS server as its port ranges. The ChangeTarget
 * is only checked for null and is not stored.
 */
package com.solsavo;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class SocksPortListener implements PropertyChangeListener {

  private SOCKSProxyServer server;

  SocksPortListener(ChangeTarget fc, SOCKSProxyServer server) {
    this.server = server;
    Objects.requireNonNull(fc);
  }

  @Override
  public final void propertyChange(PropertyChangeEvent txn) {
    server.setPortRanges(((int[]) txn.getNewValue()));
  }

}
