/*
 * Overrides two inherited queries with flags: usesBytes reports completion set by markComplete,
 * and isVerbose reports a running flag that clearRunning clears.
 */
package com.solsavo.lib;

public class CompletionFlags extends TextFormatter {
  private boolean complete;

  private boolean running;

  @Override
  public final boolean usesBytes() {
    return complete;
  }

  public final void markComplete() {
    complete = true;
  }

  @Override
  public final boolean isVerbose() {
    return running;
  }

  public final void clearRunning() {
    running = false;
  }
}
