/*
 * Runnable that closes target.xove, then sets it to null, so running it twice would throw
 * NullPointerException.
 */
package com.solsavo.gui;

final class CloseRunnable implements Runnable {
  private wbab target;

  CloseRunnable(final wbab target) {
    super();
    this.target = target;
  }

  @Override
  public final void run() {
    target.xove.close();
    target.xove = null;
  }
}
