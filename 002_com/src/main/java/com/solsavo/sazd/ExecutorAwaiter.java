/*
 * Waits up to seven days for an executor to terminate, then closes the connection manager, even
 * after an interruption. The owner is only null-checked, not kept.
 */
package com.solsavo.sazd;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class ExecutorAwaiter implements Runnable {
  private ExecutorService executor;
  private ConnectionManager context;

  ExecutorAwaiter(final ReplayRunner owner, final ExecutorService executor, final ConnectionManager context) {
    this.executor = executor;
    this.context = context;
    Objects.requireNonNull(owner);
  }


  @Override
  public final void run() {
    try {
      executor.awaitTermination(7, TimeUnit.DAYS);
    } catch (final InterruptedException e) {

    }
    context.close();
  }
}
