/*
 * Shows a prepared viewer only if its request is still the owner's pendingRender: it clears
 * pendingRender under the owner's lock, then calls showViewer, so superseded requests do nothing.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

/*package*/ final class RenderRunnable implements Runnable {
	private ViewerContent viewer;
	private PendingRender request;

	RenderRunnable(PendingRender request, ViewerContent viewer) {
		this.request = request;
		this.viewer = viewer;
	}

	@Override
	public final void run() {
		AbstractScrollPaneTransactionViewer owner = request.owner;
		// A newer display request replaced this one while it was queued.
		synchronized (owner.lock) {
			if (owner.pendingRender != request) {
				return;
			}
			// Once cleared, highlightMatch applies finds directly instead of parking them.
			owner.pendingRender = null;
		}
		TransactionRecord exchange = request.exchange;
		TransactionSide side = request.side;

		owner.showViewer(exchange, this.viewer);
	}
}
