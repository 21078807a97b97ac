/*
 * Runs on the event dispatch thread when a transaction connects and tells the table model that the
 * connection has started a new transaction.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionStartedTask implements Runnable {
	private ProxyEvent event;
	private ActiveConnectionsListener listener;

	TransactionStartedTask(ActiveConnectionsListener listener, ProxyEvent event) {
		this.listener = listener;
		this.event = event;
	}

	@Override
	public final void run() {
		listener.frame.activeTableModel.transactionStarted(event.getConnection());
	}
}
