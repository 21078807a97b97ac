/*
 * Supplies the request body of one transaction as plain text for the clipboard copy action.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class CopyToClipboardAction$Request
  extends CopyToClipboardAction
{
  private final TransactionRecord transaction;
  
  public CopyToClipboardAction$Request(TransactionRecord t)
  {
    super("Copy Request");
    this.transaction = t;
  }
  
  @Override
  protected Transferable getBody()
  {
    String s = this.transaction.getRequestBodyString();
    if (s != null) {
      return new StringSelection(s);
    }
    // A null result tells the base action to leave the clipboard unchanged.
    return null;
  }
}
