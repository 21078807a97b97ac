/*
 * A message view frame that passes the selection listener to MessageViewFrame and supplies a
 * ValidatorStatisticsPanel as its details panel.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.transaction.frames.MessageViewFrame;
import com.solsavo.gui.transaction.general.TransactionDetails;

public class ValidatorTransactionFrame extends MessageViewFrame {
  public ValidatorTransactionFrame(final com.solsavo.gui.session.list.SelectionListener selectionListener) {
    super(selectionListener);
  }

  @Override
  protected final TransactionDetails scheduleRefresh() {
    // Each call builds a new panel.
    return new ValidatorStatisticsPanel();
  }
}
