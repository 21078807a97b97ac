/*
 * Releases the breakpoint currently selected in the view panel, and does nothing when no
 * breakpoint is selected.
 */
package com.solsavo.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class BreakpointReleaseListener implements ActionListener {

  private BreakpointViewPanel selection;

  BreakpointReleaseListener(final BreakpointViewPanel selection) {
    super();
    this.selection = Objects.requireNonNull(selection);
  }

  @Override
  public final void actionPerformed(final ActionEvent e) {
    final BreakpointTransaction txn;
    if ((txn = (BreakpointTransaction) selection.getSelectedBreakpoint()) != null) {
      // Calls hold and then release while holding the transaction's monitor, then wakes every
      // thread waiting on it.
      synchronized (txn) {
        txn.hold();
        txn.release();
        txn.notifyAll();
      }
    }
  }
}
