/*
 * Restores the main frame's default cursor; GistCreateTask queues it on the Swing event thread
 * after each publish attempt.
 */
package com.solsavo.gist;

import com.solsavo.gui.CharlesFrame;

/**
 * resets the cursor to the default
 */
final class CursorResetTask implements Runnable {

  private GistCreateTask task;

  CursorResetTask(GistCreateTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    CharlesFrame.getInstance().setCursor(null);
  }

}
