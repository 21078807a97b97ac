/*
 * Event-thread task that reports a blocked transaction through transactionComplete, the same call
 * used for exceptions, so the model treats a blocked transaction as finished.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionBlockedTask implements Runnable {
	private ProxyEvent event;
	private ActiveConnectionsListener listener;
	TransactionBlockedTask(ActiveConnectionsListener listener,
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
