/*
 * Base for AMF body viewers that fixes the content type to AMF. It accepts a transaction side only
 * when the string formatHeaders returns for it equals application/x-amf or
 * application/x-amf3-object.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractAMFViewer<@NonNull V extends ViewerContent> extends AbstractScrollPaneTransactionViewer<V> {


  public AbstractAMFViewer(@NonNull Class<V> outputType) {
    super(outputType);
  }


  @Override
  public final ViewerContentType getContentType() {
    return ViewerContentType.AMF;
  }


  @Override
  public boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
    String headers;
    if((headers = formatHeaders(transaction, side)) != null) {
      // The match is exact and case-sensitive, so a value with parameters or other casing is
      // rejected.
      if(headers.equals("application/x-amf") || headers.equals("application/x-amf3-object")) {
        return true;
      }
    }

    return false;
  }

}
