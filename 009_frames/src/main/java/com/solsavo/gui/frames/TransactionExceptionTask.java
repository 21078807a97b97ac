/*
 * Event-thread task that marks a transaction that ended in an exception as complete in the table
 * model, using the same call as the blocked case.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionExceptionTask implements Runnable {
	private ProxyEvent event;
	private ActiveConnectionsListener listener;
	TransactionExceptionTask(ActiveConnectionsListener listener,
			ProxyEvent event) {
		super();
		this.event = event;
		java.util.Objects.requireNonNull(listener);
		this.listener = listener;
	}
	public final void run() {
		listener.frame.activeTableModel
				.transactionComplete(event.getConnection());
	}
}
