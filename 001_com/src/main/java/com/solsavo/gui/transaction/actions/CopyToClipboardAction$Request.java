package com.solsavo.gui.transaction.actions;

import com.solsavo.model.RecordedExchange;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class CopyToClipboardAction$Request extends CopyToClipboardAction {
  private final RecordedExchange transaction;

  public CopyToClipboardAction$Request(final RecordedExchange transaction) {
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
