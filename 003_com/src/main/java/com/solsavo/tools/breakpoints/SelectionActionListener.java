/*
 * Forwards each action event to the view panel's executeBreakpoint and ignores the event itself;
 * the panel must be non-null.
 */
package com.solsavo.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SelectionActionListener implements ActionListener {

  private BreakpointViewPanel selection;

  SelectionActionListener(final BreakpointViewPanel selection) {
    super();
    this.selection = Objects.requireNonNull(selection);
  }

  @Override
  public final void actionPerformed(final ActionEvent e) {
    selection.executeBreakpoint();
  }
}
