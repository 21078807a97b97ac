/*
 * Gives the view-as-type menus the transaction of a TransactionViewFrame by reading its
 * transaction field on each call, so it tracks whatever the frame displays last.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionRecord;

import java.util.Objects;

final class FrameTransactionSource implements com.solsavo.gui.transaction.actions.ViewTypeStore {
  private TransactionViewFrame frame;

  FrameTransactionSource(TransactionViewFrame frame) {
    Objects.requireNonNull(frame);
    this.frame = frame;
  }

  @Override
  public final TransactionRecord getTransaction() {
    return frame.transaction;
  }
}
