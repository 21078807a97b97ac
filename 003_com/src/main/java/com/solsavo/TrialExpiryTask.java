/*
 * Ends an unlicensed run in order: it removes system proxy settings and stops the proxy, shows the
 * error text, then exits with status 0.
 */
package com.solsavo;

import java.util.Objects;

final class TrialExpiryTask implements Runnable {

  private ConfigCheckTask owner;

  TrialExpiryTask(ConfigCheckTask owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public final void run() {
    // Clearing comes before exit so the system is not left pointing at a proxy that is no longer
    // running.
    ProxySettings.clearSystemProxies(owner.context);
    owner.context.error("This unlicensed copy of Charles will only run for 30 minutes. "
        + "You may restart Charles and use it again.\nCharles has taken many years of development. "
        + "If you continue to use Charles please support that effort and purchase a license.");
    owner.context.exit(0, true);
  }
}
