/*
 * Supplies the response body of one transaction for the clipboard copy action. Binary content is
 * copied as decoded bytes, and everything else is copied as text.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.transaction.viewers.gen.ViewableChecker;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.lib.CompressionUtils$ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils$UnsupportedContentEncodingException;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class CopyToClipboardAction$Response
  extends CopyToClipboardAction
{
  private final TransactionRecord transaction;
  
  public CopyToClipboardAction$Response(TransactionRecord t)
  {
    super("Copy Response");
    this.transaction = t;
  }
  
  @Override
  protected Transferable getBody()
  {
    // The binary path needs a response header, a non-zero size and a binary verdict from
    // ViewableChecker; if any of these is missing, the text form is used.
    if ((this.transaction.getResponseHeader() != null) && (this.transaction.getResponseSize() > 0L) && (ViewableChecker.isBinary(this.transaction))) {
      try
      {
        return new BinaryTransferable(this.transaction.getDecodedResponseBody());
      }
      catch (CompressionUtils$ContentEncodingException | CompressionUtils$UnsupportedContentEncodingException ex) {}
    }
    // This point is also reached when the content encoding cannot be decoded, so a binary body
    // falls back to its string form instead of failing.
    String s = this.transaction.getResponseBodyString();
    if (s != null) {
      return new StringSelection(s);
    }
    return null;
  }
}
