/*
 * On a property change, re-applies the system proxy through Bootstrap, but only while the target
 * is running and at least one of its ports is set.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class ProxyStateListener implements PropertyChangeListener {

  private ChangeTarget config;

  ProxyStateListener(ChangeTarget fc) {
    this.config = Objects.requireNonNull(fc);
  }

  @Override
  public final void propertyChange(PropertyChangeEvent txn) {
    if (config.isRunning()) {
      final int httpPort = config.getHttpPort();
      final int socksPort = config.getSocksPort();
      // A value of -1 for both ports means nothing is listening, so nothing is re-applied. For
      // example, HTTP 8888 with SOCKS -1 still proceeds.
      if (!(httpPort == -1 && socksPort == -1)) {
        Bootstrap.enableProxy();
        Bootstrap.refreshProxy();
        Bootstrap.reapplyProxy();
      }
    }
  }

}
