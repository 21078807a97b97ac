/*
 * Bridges proxy callbacks, which may arrive off the Swing thread, to the active-connections table.
 * It wraps each event in a small Runnable queued with SwingUtilities.invokeLater, so the table
 * model is only changed on the event dispatch thread. Transaction callbacks keep a Boolean
 * attribute on the event, under the frame's lock key, as a per-transaction flag.
 * transactionConnect sets it, and complete, exception, blocked and cancel each clear it and post
 * their task only when it was set, so each started transaction yields at most one ending update.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import javax.swing.SwingUtilities;

final class ActiveConnectionsListener extends ProxyAdapter {
	/**
	 * Package-visible so the queued tasks can reach the frame's table model through this listener.
	 */
	final ActiveConnectionsFrame frame;

	ActiveConnectionsListener(ActiveConnectionsFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void connectionEstablished(Connection connection) {
		SwingUtilities.invokeLater(new ConnectionAddedTask(this, connection));
	}

	@Override
	public final void connectionTerminated(Connection connection) {
		SwingUtilities.invokeLater(new ConnectionRemovedTask(this, connection));
	}

	@Override
	public final void connectedToRemote(ProxyEvent event) {
		// Events without a connection are dropped, since every queued task hands the event's
		// connection to the table model.
		if (event.getConnection() == null)
			return;
		SwingUtilities.invokeLater(new RemoteConnectedTask(this, event));
	}

	@Override
	public final void transactionConnect(ProxyEvent event) {
		if (event.getConnection() == null)
			return;
		// A second connect while the flag is still set is treated as a broken sequence and fails
		// at once instead of counting the transaction twice.
		if (isTransactionActive(event))
			throw new IllegalStateException("Transaction connected twice?");
		event.setAttribute(ActiveConnectionsFrame.lock, Boolean.TRUE);
		SwingUtilities.invokeLater(new TransactionStartedTask(this, event));
	}

	@Override
	public final void transactionComplete(ProxyEvent event) {
		if (isTransactionActive(event)) {
			event.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
			SwingUtilities.invokeLater(new TransactionCompleteTask(this, event));
		}
	}

	private static boolean isTransactionActive(ProxyEvent event) {
		// A missing attribute reads as null and counts as not active, the same as FALSE.
		Boolean bool = (Boolean) event.getAttribute(ActiveConnectionsFrame.lock);
		if (bool != null && bool)
			return true;
		return false;
	}

	@Override
	public final void transactionException(ProxyEvent event) {
		if (isTransactionActive(event)) {
			event.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
			SwingUtilities.invokeLater(new TransactionExceptionTask(this, event));
		}
	}

	@Override
	public final void transactionBlocked(ProxyEvent event) {
		if (isTransactionActive(event)) {
			event.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
			SwingUtilities.invokeLater(new TransactionBlockedTask(this, event));
		}
	}

	@Override
	public final void cancelTransaction(ProxyEvent event) {
		if (isTransactionActive(event)) {
			event.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);
			SwingUtilities.invokeLater(new TransactionCancelTask(this, event));
		}
	}
}
