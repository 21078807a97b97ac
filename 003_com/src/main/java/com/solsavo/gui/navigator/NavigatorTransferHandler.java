/*
 * Transfer handler that adds a list of recorded transactions to whatever the delegate handler
 * exports. On export it asks the delegate for a copy into a scratch clipboard. It takes the
 * component's navigator selection, keeps only the transactions whose status is finished, and wraps
 * both in a TransactionTransferable. A finished move calls detach on the exported transactions. An
 * import clones each incoming transaction into the session.
 */
package com.solsavo.gui.navigator;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;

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

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class NavigatorTransferHandler extends TransferHandler {

  /**
   * Flavor under which TransactionTransferable returns its transaction list; both import and
   * export key on it.
   */
  static final DataFlavor transactionFlavor = new DataFlavor(RecordedTransaction.class, "Transaction");
  /**
   * May be null, in which case only the transaction flavor is offered or accepted.
   */
  private final TransferHandler delegate;
  private final Session2 session;

  public NavigatorTransferHandler(TransferHandler delegate, Session2 session) {
    this.delegate = delegate;
    this.session = session;
  }

  @Override
  public boolean canImport(TransferSupport support) {
    // Accepts the transaction flavor on its own, or otherwise whatever the delegate would accept.
    return support.isDataFlavorSupported(transactionFlavor) || delegate != null && delegate.canImport(support);
  }

  @Override
  protected Transferable createTransferable(JComponent component) {
    Transferable transferable;
    // The mask 1 is TransferHandler.COPY, so the delegate's data is only included when it supports
    // copying from this component.
    if (delegate != null && (delegate.getSourceActions(component) & 1) != 0) {
      // A private clipboard captures the delegate's export without touching the system clipboard.
      Clipboard clipboard = new Clipboard("dummy");
      delegate.exportToClipboard(component, clipboard, 1);
      transferable = clipboard.getContents(null);
    } else { transferable = null; }
    JComponent jcomponent = component;

    List trans;
    label0:
    {
      NavigatorBase<ModelNode2> navigatorbase;
      // Works only for components that carry a navigator. With no navigator or no selection, the
      // list falls back to empty at the end of the block.
      if ((navigatorbase = NavigatorBase.navigatorOf(component)) != null) {
        ModelNode2[] selected;
        if ((selected = navigatorbase.getSelectedItems()) != null) {
          TransactionCollector collector;
          (collector = new TransactionCollector()).addAll(selected);
          Iterator collectorIter2 = (trans = collector.getItems()).iterator();
          do {
            if (!collectorIter2.hasNext()) { break; }
            RecordedTransaction t = (RecordedTransaction) collectorIter2.next();
            boolean flag;
            // COMPLETE, EXCEPTION and BLOCKED transactions are exported. Every other status is
            // removed through the iterator.
            switch (t.getStatus()) {
              case COMPLETE:
              case EXCEPTION:
              case BLOCKED:
                flag = true;
                break;
              default:
                flag = false;
            }
            if (flag) {} else { collectorIter2.remove(); }
          } while (true);

          break label0;
        }
      }
      // Reached only when there is no navigator or no selection, so the transferable always gets a
      // non-null list.
      trans = Collections.emptyList();
    }


    List trans1 = trans;
    return new TransactionTransferable(this, transferable, trans1);
  }

  @Override
  protected void exportDone(JComponent component, Transferable transferable, int action) {
    // Action 2 is TransferHandler.MOVE. Only a move calls detach on each exported transaction; a
    // copy leaves them alone.
    if (action == 2) { label0:
    {
      try {
        for (Iterator iter = ((List<RecordedTransaction>) transferable.getTransferData(transactionFlavor)).iterator(); iter.hasNext(); ) {
          RecordedTransaction recordedtransaction = (RecordedTransaction) iter.next();
          recordedtransaction.detach();
        }
        break label0;
      } catch (UnsupportedFlavorException unsupportedflavorexception) { log.warn("Error exporting transaction data", unsupportedflavorexception); }
      catch (IOException ioexception) { log.warn("Error exporting transaction data", ioexception); }
    }
    }
  }

  @Override
  public int getSourceActions(JComponent component) { return 3; }

  @SuppressWarnings("unchecked")
  @Override
  public boolean importData(TransferSupport support) {
    try {
      // Data that lacks the transaction flavor is refused here. It is not passed to the delegate.
      if (!support.isDataFlavorSupported(transactionFlavor)) { return false; }
      boolean flag = true;
      for (Iterator iter = ((List<RecordedTransaction>) support.getTransferable().getTransferData(transactionFlavor)).iterator(); iter.hasNext(); ) {
        RecordedTransaction recordedtransaction = (RecordedTransaction) iter.next();
        // Each transaction is cloned before it is added, so the session gets its own copy rather
        // than the exported instance.
        RecordedTransaction copy = (RecordedTransaction) recordedtransaction.clone();

        session.addTransaction(copy);
      }

      // Always true once the list has been read. Failure shows only through the logged exceptions
      // below.
      return flag;
    } catch (UnsupportedFlavorException unsupportedflavorexception) {
      log.warn("Error importing transaction data", unsupportedflavorexception);
      return false;
    } catch (IOException ioexception) {
      log.warn("Error importing transaction data", ioexception);
      return false;
    }
  }
}
