package com.solsavo.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * When an action fires, aborts and releases the transaction the panel shows.
 */
final class ReleaseAction implements ActionListener {
  private BreakpointViewPanel source;

  ReleaseAction(BreakpointViewPanel source) {
    Objects.requireNonNull(source);
    this.source = source;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    BreakpointTransaction breakpoint = (BreakpointTransaction) source.getModel();

    if (breakpoint != null) {
      // The flags are set under the monitor awaitRelease waits on. notifyAll wakes that proxy
      // thread, which sees the abort and fails the exchange.
      synchronized (breakpoint) {
        breakpoint.abort();
        breakpoint.release();
        breakpoint.notifyAll();
      }

    }

  }

}
