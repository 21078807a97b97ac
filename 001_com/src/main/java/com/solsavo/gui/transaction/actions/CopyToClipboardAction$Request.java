package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class CopyToClipboardAction$Request extends CopyToClipboardAction {
  private final TransactionRecord transaction;

  public CopyToClipboardAction$Request(final TransactionRecord transaction) {
    super("Copy Request");
    this.transaction = transaction;
  }

  @Override
  protected Transferable getBody() {
    final String requestText = transaction.getRequestText();
    // Null request text returns null, so the clipboard is left untouched.
    return requestText != null ? new StringSelection(requestText) : null;
  }
}
