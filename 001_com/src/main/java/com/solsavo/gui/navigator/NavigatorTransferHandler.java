/*
 * Wraps another TransferHandler so that a navigator's component can also drag and drop recorded
 * exchanges. On export, createTransferable copies the delegate's data through a private clipboard.
 * It adds the exchanges of the selected items, keeping only those in status COMPLETE, BLOCKED or
 * EXCEPTION. A MOVE then removes those exchanges from their origin once the drop is done. On
 * import, dropped exchanges are cloned into the session, and any other data goes to the delegate.
 */
package com.solsavo.gui.navigator;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedExchange;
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

/**
 * Link a TransferHandler to a Navigator so that in addition to whatever drag and drop actions
 * are carried out by the TransferHandler, transactions can be dragged from the list. The data
 * flavour named "Transaction" is provided to export RecordedExchanges.
 * 
 */
@Slf4j
public class NavigatorTransferHandler extends TransferHandler {
	static final DataFlavor transactionFlavor = new DataFlavor(RecordedExchange.class, "Transaction");
	private final TransferHandler delegate;
	private final Session2 session;


	public NavigatorTransferHandler(TransferHandler delegate, Session2 session) {
		this.delegate = delegate;
		this.session = session;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (support.isDataFlavorSupported(transactionFlavor)) {
			return true;
		}
		if (delegate != null && delegate.canImport(support)) {
			return true;
		}
		return false;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		Transferable wrap;
		// The delegate's data goes in only when the delegate allows COPY. Otherwise the
		// transferable carries only exchanges.
		if (delegate == null || (delegate.getSourceActions(c) & COPY) == 0) {
			wrap = null;
		} else {
			// Exporting into a throwaway clipboard is how the delegate's Transferable is obtained.
			// A subclass cannot call the protected createTransferable on another TransferHandler
			// instance.
			Clipboard clipboard = new Clipboard("dummy");
			delegate.exportToClipboard(c, clipboard, COPY);
			wrap = clipboard.getContents(null);
		}

		List<RecordedExchange> transactions;
		Navigator nav = Navigator.fromObject(c);
		ModelNode2[] sel;
		// With no navigator or no selection the list is empty. The cast needs the navigator's
		// array to have been created with a ModelNode2 element type.
		if (nav != null && (sel = (ModelNode2[]) nav.getSelectedObjects()) != null) {
			TransactionCollector collector = new TransactionCollector();
			collector.collect(sel);
			transactions = collector.getConnections();
			for (Iterator<RecordedExchange> it = transactions.iterator(); it.hasNext();) {
				RecordedExchange one = it.next();
				boolean remove;
				// An exchange in any other status is dropped from the exported list.
				switch (one.getStatus()) {
				case COMPLETE:
				case BLOCKED:
				case EXCEPTION:
					remove = false;
					break;
				default:
					remove = true;
				}
				if (remove) {
					it.remove();
				}
			}
		} else {
			transactions = Collections.emptyList();
		}
		return new TransactionTransferable(this, wrap, transactions);
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		switch (action) {
		case COPY:
			break;
		// Only a MOVE deletes the exported exchanges, after the drop has completed. COPY and other
		// actions leave them in place.
		case MOVE:
			try {
				List<RecordedExchange> transactions = (List<RecordedExchange>) data.getTransferData(transactionFlavor);
				for (RecordedExchange one : transactions) {
					one.remove();
				}
			} catch (UnsupportedFlavorException ufe) {
				log.warn("Error exporting transaction data", ufe);
			} catch (IOException ioe) {
				log.warn("Error exporting transaction data", ioe);
			}
		}
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Always offers copy or move, whatever the delegate supports.
		return COPY_OR_MOVE;
	}

	@Override
	public boolean importData(TransferSupport support) {
		try {
			if (support.isDataFlavorSupported(transactionFlavor)) {
				List<RecordedExchange> exchanges = (List<RecordedExchange>) support.getTransferable().getTransferData(transactionFlavor);
				for (RecordedExchange one : exchanges) {
					// Each dropped exchange is passed through clone() before being added to this
					// handler's session.
					RecordedExchange clone = (RecordedExchange) one.clone();
					session.addTransaction(clone);
				}
				return true;
			}
			if (delegate != null) {
				return delegate.importData(support);
			}
		} catch (UnsupportedFlavorException ufe) {
			log.warn("Error importing transaction data", ufe);
		} catch (IOException ioe) {
			log.warn("Error importing transaction data", ioe);
		}
		// Read failures are logged and refuse the drop. Data that is not exchange data, with no
		// delegate to take it, is refused too.
		return false;
	}
}
