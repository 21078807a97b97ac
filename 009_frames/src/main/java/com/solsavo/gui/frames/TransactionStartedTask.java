/*
 * Event-thread task that tells the table model a transaction began on the event's connection; the
 * listener queues it only after it marks the event active.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionStartedTask implements Runnable {
	private ProxyEvent event;
	private ActiveConnectionsListener listener;
	TransactionStartedTask(ActiveConnectionsListener listener,
			ProxyEvent event) {
		super();
		this.event = event;
		java.util.Objects.requireNonNull(listener);
		this.listener = listener;
	}
	public final void run() {
		listener.frame.activeTableModel.transactionStarted(event
				.getConnection());
	}
}
