/*
 * Runnable that exits the application through CharlesContext with status 0 and a false flag.
 */
package com.solsavo.server;

import com.solsavo.CharlesContext;

/**
 * exits Charles
 */
final class ExitTask implements Runnable {

  private ExitHandler handler;

  ExitTask(ExitHandler handler) {
    this.handler = handler;
  }

  @Override
  public final void run() {
    CharlesContext.getInstance().exit(0, false);
  }

}
