/*
 * Keeps the frame's view in step with the navigator selection: exactly one selected transaction is
 * shown, and any other count clears the view.
 */
package com.solsavo.tools.breakpoints;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SequenceSelectionListener implements ChangeListener {
  private BreakpointsFrame frame;

  SequenceSelectionListener(BreakpointsFrame frame) {
    Objects.requireNonNull(frame);
    this.frame = frame;
  }

  @Override
  public final void stateChanged(ChangeEvent e) {
    BreakpointTransaction[] selected = frame.sequenceNav.getSelectedTransactions();

    // With a null selection the view is cleared, and if the builder holds any transactions its
    // first one is selected.
    if (selected != null) {
      if (selected.length == 1) {
        BreakpointTransaction exchange = selected[0];

        frame.showBreakpoint(exchange);

      } else {
        frame.clear();
      }

    } else {
      frame.clear();

      // If we've got any at all, select the first...
      if (!frame.builder.isEmpty()) {
        frame.sequenceNav.setSelectedTransaction(frame.builder.firstTransaction());
      }
    }
  }

}
