/*
 * Runs on the event dispatch thread after a cancelled transaction and reports it through
 * transactionCancelled rather than transactionComplete.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionCancelTask implements Runnable {
	private ProxyEvent event;
	private ActiveConnectionsListener listener;

	TransactionCancelTask(ActiveConnectionsListener listener, ProxyEvent event) {
		this.listener = listener;
		this.event = event;
	}

	@Override
	public final void run() {
		listener.frame.activeTableModel.transactionCancelled(event.getConnection());
	}
}
