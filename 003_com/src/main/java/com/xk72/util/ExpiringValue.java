/*
 * Checks for expiry by asking a DelayedTask that wraps the deferred task to schedule a run
 * timeoutMillis from now, passing whether the caller is on the Swing event thread. When schedule
 * returns true, the task is handed to the background executor.
 */
package com.xk72.util;

import javax.swing.SwingUtilities;

import com.xk72.common.util.BackgroundExecutor;

public class ExpiringValue {

  private final DelayedTask policy;

  private final long timeoutMillis;


  public ExpiringValue(DeferredTask deferred, long timeoutMillis) {
    this.policy = new DelayedTask(deferred);
    this.timeoutMillis = timeoutMillis;
  }

  public final void checkExpired() {
    long runTime = System.currentTimeMillis() + timeoutMillis;
    if (this.policy.schedule(runTime, SwingUtilities.isEventDispatchThread()))
      BackgroundExecutor.execute(this.policy);
  }

}
