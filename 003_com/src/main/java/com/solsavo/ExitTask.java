/*
 * Asks the holder's context to exit with status 0 and leaves the boolean answer in result[0] for
 * the caller to read afterwards.
 */
package com.solsavo;

import java.util.Objects;

final class ExitTask implements Runnable {
  private boolean[] result;
  private EdtTask holder;

  ExitTask(EdtTask holder, boolean[] result) {
    this.result = result;
    this.holder = Objects.requireNonNull(holder);
  }

  @Override
  public final void run() {
    result[0] = holder.context.exit(0, true);
  }
}
