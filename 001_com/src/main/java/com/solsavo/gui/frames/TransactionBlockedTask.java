/*
 * Runs on the event dispatch thread after a blocked transaction and records it in the table model
 * as complete, the same update an exception gets.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionBlockedTask implements Runnable {
	private ProxyEvent event;
	private ActiveConnectionsListener listener;

	TransactionBlockedTask(ActiveConnectionsListener listener, ProxyEvent event) {
		this.listener = listener;
		this.event = event;
	}

	@Override
	public final void run() {
		listener.frame.activeTableModel.transactionComplete(event.getConnection());
	}
}
