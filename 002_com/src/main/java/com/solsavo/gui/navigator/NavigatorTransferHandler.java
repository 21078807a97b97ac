/*
 * Drag-and-drop and clipboard handler for navigator components. On export it combines any COPY
 * data from an optional delegate handler with the transaction records behind the navigator's
 * selection. A MOVE detaches the exported records when the export finishes, and an import adds
 * clones of the records to the session. Flavors other than the transaction flavor are handed to
 * the delegate, which may be null.
 */
package com.solsavo.gui.navigator;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigatorTransferHandler extends TransferHandler {
  
  private static final Logger logger = LoggerFactory.getLogger(NavigatorTransferHandler.class);
  
  /**
   * Shared with NavigatorTransferable, which uses it to decide whether to return the transaction
   * list or forward the request.
   */
  static final DataFlavor transactionFlavor; 
  private final TransferHandler delegate;
  private final Session2 session;
  
  static {
    transactionFlavor = new DataFlavor(TransactionRecord.class, "Transaction");
  }
  
  public NavigatorTransferHandler(TransferHandler delegate, Session2 session) {
    this.delegate = delegate;
    this.session = session;
  }
  
  @Override
  public boolean canImport(TransferSupport support) {
    if(support.isDataFlavorSupported(transactionFlavor)) {
      // The transaction flavor is accepted whether or not a delegate exists.
      return true;
    }
    if(delegate != null && delegate.canImport(support)) {
      return true;
    }
    return false;
  }
  
  @Override
  protected Transferable createTransferable(JComponent c) {
    Transferable contents = null;
    // Delegate data is taken only when the delegate offers COPY for this component; otherwise
    // contents stays null and only transactions are exported.
    if(delegate != null && (delegate.getSourceActions(c) & TransferHandler.COPY) != 0) {
      Clipboard clipboard = new Clipboard("dummy"); // dummy clipboard needed as arg for exportToClipboard
      delegate.exportToClipboard(c, clipboard, TransferHandler.COPY);
      contents = clipboard.getContents(null);  
    }
    
    List<TransactionRecord> transactions;
    NavigatorBase<ModelNode2> navigator = NavigatorBase.navigatorOf(c);
    if(navigator != null) {
      ModelNode2[] nodes = navigator.getSelectedItems();
      if(nodes != null) {
        TransactionCollector collector = new TransactionCollector();
        // Collects every transaction under the selected nodes into one list, which is then pruned
        // in place.
        collector.collectAll(nodes);
        transactions = collector.getTransactions();
        Iterator<TransactionRecord> iter = transactions.iterator();
        while(iter.hasNext()) {
          TransactionRecord record = iter.next();
          boolean remove;
          // Only COMPLETE, EXCEPTION and BLOCKED records are exported. For example, a selection
          // holding one COMPLETE record and one record in any other state exports just the
          // COMPLETE one.
          switch(record.getStatus()) {
            case COMPLETE:
            case EXCEPTION:
            case BLOCKED:
              remove = false;
              break;
            default:
              remove = true;
              break;
          }
          if(remove) {
            iter.remove();
          }
        }
      }
      else {
        // With no selection, or when no navigator is found, an empty list is still exported so the
        // transaction flavor stays available.
        transactions = Collections.emptyList();
      }
    }
    else {
      transactions = Collections.emptyList();
    }
    
    return new NavigatorTransferable(this, contents, transactions);
  }
  
  @Override
  protected void exportDone(JComponent source, Transferable data, int action) {
    // Copies leave the source untouched; only a MOVE detaches the records that were handed over.
    if(action != TransferHandler.MOVE) {
      return;
    }
    
    try {
      List<TransactionRecord> records = (List<TransactionRecord>)data.getTransferData(transactionFlavor);
      for(TransactionRecord record : records) {
        record.detach();
      }
    }
    catch(UnsupportedFlavorException e) {
      // Failures are logged and not rethrown, because the drop has already completed at this
      // point.
      logger.warn("Error exporting transaction data", e);
    }
    catch(IOException e) {
      logger.warn("Error exporting transaction data", e);
    }
  }
  
  @Override
  public int getSourceActions(JComponent source) {
    // Always offers both copy and move, whatever the delegate supports.
    return TransferHandler.COPY_OR_MOVE;
  }
  
  @Override
  public boolean importData(TransferSupport ts) {
    try {
      // Only the transaction flavor is imported here; anything else goes to the delegate.
      if(!ts.isDataFlavorSupported(transactionFlavor)) {
        return delegate != null && delegate.importData(ts);
      }
      
      Transferable data = ts.getTransferable();
      List<TransactionRecord> records = (List<TransactionRecord>)data.getTransferData(transactionFlavor);
      for(TransactionRecord record : records) {
        // The session receives a clone of each record rather than the exported instance, which a
        // MOVE detaches on the source side.
        record = (TransactionRecord)record.clone();
        session.addTransaction(record);
      }
      // Returns true even for an empty list.
      return true;     
    }
    catch(UnsupportedFlavorException e) {
      logger.warn("Error importing transaction data", e);
      return false;
    }
    catch(IOException e) {
      logger.warn("Error importing transaction data", e);
      return false;
    }
  }
  
}
