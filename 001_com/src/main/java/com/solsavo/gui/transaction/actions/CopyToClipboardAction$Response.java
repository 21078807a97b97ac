package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.transaction.viewers.gen.ImageBodyViewer;
import com.solsavo.model.TransactionRecord;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;

public class CopyToClipboardAction$Response extends CopyToClipboardAction {
  private final TransactionRecord transaction;

  public CopyToClipboardAction$Response(final TransactionRecord transaction) {
    super("Copy Response");
    this.transaction = transaction;
  }

  @Override
  protected Transferable getBody() throws IOException {
    // Image responses with a non-empty body are copied as an image from the decoded body.
    // Everything else is copied as text, or not at all when the text is null.
    if (transaction.getResponseHeader() != null && transaction.getResponseSize2() > 0 && ImageBodyViewer.isImageResponse(transaction)) {
      return new ImageTransferable(transaction.getDecodedResponseBody());
    }
    final String responseText = transaction.getResponseText();
    return responseText != null ? new StringSelection(responseText) : null;
  }
}
