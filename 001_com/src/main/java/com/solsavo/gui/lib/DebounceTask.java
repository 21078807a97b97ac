/*
 * Waits on a background thread until the owner has been idle for its full delay, then flushes its
 * pending text.
 */
package com.solsavo.gui.lib;

final class DebounceTask implements Runnable {
  private DebouncedDocumentListener owner;

  DebounceTask(DebouncedDocumentListener owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Idle time is recomputed on each pass, so a change made during a sleep restarts the wait.
    for (long idle = System.currentTimeMillis() - this.owner.lastChangeTime;
         idle < this.owner.delayMillis;
         idle = System.currentTimeMillis() - this.owner.lastChangeTime) {
      try {
        Thread.sleep(this.owner.delayMillis - idle);
      } catch (InterruptedException ignored) {
      }
    }
    this.owner.flushPending();
  }
}
