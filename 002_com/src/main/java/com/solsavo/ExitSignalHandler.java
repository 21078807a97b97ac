/*
 * Answers a termination signal by running a TerminationExitTask on the Swing event thread and
 * waiting for it to finish. The task writes its exit decision into a one-element array, and that
 * value is returned. If the task throws or the wait is interrupted, the failure is logged and
 * false is returned unless the task had already set the flag.
 */
package com.solsavo;

import com.solsavo.unsafe.TerminationListener;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import javax.swing.SwingUtilities;

final class ExitSignalHandler implements TerminationListener {

  final CharlesContext context;

  ExitSignalHandler(CharlesContext context) {
    this.context = Objects.requireNonNull(context);
  }

  @Override
  public final boolean onTerminationSignal() {
    // the task run on the EDT reports through closing[0] whether to exit
    boolean[] closing = {false};
    try {
      SwingUtilities.invokeAndWait(new TerminationExitTask(this, closing));
    } catch (InvocationTargetException e) {
      CharlesContext.LOG.error("Failed to exit cleanly on termination signal", e);
    } catch (InterruptedException e) {
      // Restore the interrupt flag so callers further up can still see the interruption.
      Thread.currentThread().interrupt();
      CharlesContext.LOG.error("Interrupted while exiting on termination signal", e);
    }
    return closing[0];
  }

}
