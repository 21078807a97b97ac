/*
 * Runnable that calls xove() on the held csaQ each time it runs.
 */
package com.solsavo.gui;

final class TargetRunnable implements Runnable {
  private csaQ target;

  TargetRunnable(final csaQ target) {
    super();
    this.target = target;
  }

  @Override
  public final void run() {
    target.xove();
  }
}
