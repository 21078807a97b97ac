/*
 * Runs on the event dispatch thread after a transaction fails with an exception and records it in
 * the table model as complete, like a blocked transaction.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionExceptionTask implements Runnable {
	private ProxyEvent event;
	private ActiveConnectionsListener listener;

	TransactionExceptionTask(ActiveConnectionsListener listener, ProxyEvent event) {
		this.listener = listener;
		this.event = event;
	}

	@Override
	public final void run() {
		listener.frame.activeTableModel.transactionComplete(event.getConnection());
	}
}
