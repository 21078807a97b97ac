package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.SwingUtilities;

/**
 * One display request of a viewer: builds the viewer content off the event thread, then hands it
 * to the event thread to be shown, unless a newer request has replaced this one meanwhile.
 */
final class PendingRender implements Runnable {
	final AbstractScrollPaneTransactionViewer<?> owner;
	final TransactionRecord exchange;
	final TransactionSide side;
	/** Set when an executor thread takes this render; ancestorAdded restarts only one never taken. */
	volatile boolean started;

	PendingRender(AbstractScrollPaneTransactionViewer<?> owner, TransactionRecord exchange, TransactionSide side) {
		this.owner = owner;
		this.exchange = exchange;
		this.side = side;
	}

	@Override
	public void run() {
		started = true;
		synchronized (owner.lock) {
			if (owner.pendingRender != this) {
				return;
			}
		}
		ViewerContent viewer = owner.renderTransaction(exchange, side);
		synchronized (owner.lock) {
			if (owner.pendingRender == this) {
				SwingUtilities.invokeLater(new RenderRunnable(this, viewer));
			}
		}
	}
}
