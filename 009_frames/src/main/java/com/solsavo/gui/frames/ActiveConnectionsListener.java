/*
 * Turns proxy callbacks into Runnable tasks queued on the Swing event thread, and each task
 * updates the frame's active-connections table model. Transaction callbacks keep a Boolean
 * attribute on each event under the frame's brRC key. transactionConnect sets it TRUE, and the
 * four ending callbacks act only while it is TRUE and then reset it to FALSE, so a transaction is
 * reported as ended at most once. connectedToRemote and transactionConnect drop events that carry
 * no connection.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import javax.swing.SwingUtilities;

final class ActiveConnectionsListener extends
		ProxyAdapter {
	/**
	 * The owning frame; the queued tasks read it to reach the table model.
	 */
	final ActiveConnectionsFrame frame;

	ActiveConnectionsListener(ActiveConnectionsFrame f) {
		super();
		java.util.Objects.requireNonNull(f);
		this.frame = f;
	}
	public final void connectionEstablished(Connection connection) {
		SwingUtilities.invokeLater(new ConnectionEstablishedTask(
				this, connection));
	}
	public final void connectionTerminated(Connection connection) {
		SwingUtilities.invokeLater(new ConnectionTerminatedTask(
				this, connection));
	}
	public final void connectedToRemote(ProxyEvent event) {
		if (event.getConnection() == null) {
			return;
		}
		SwingUtilities.invokeLater(new RemoteConnectedTask(
				this, event));
	}
	public final void transactionConnect(ProxyEvent event) {
		if (event.getConnection() == null) {
			return;
		}
		// A second connect for an event that is still marked active is treated as a broken state
		// instead of being counted again.
		if (isActive(event)) {
			throw new IllegalStateException(
					"Transaction connected twice?"); 
		}
		// The mark is set here on the calling thread before the task is queued, so an ending
		// callback that follows at once sees it even before the start task has run.
		event.setAttribute(
				ActiveConnectionsFrame.brRC, Boolean.TRUE);
		SwingUtilities.invokeLater(new TransactionStartedTask(
				this, event));
	}
	public final void transactionComplete(ProxyEvent event) {
		if (isActive(event)) {
			event.setAttribute(
					ActiveConnectionsFrame.brRC,
					Boolean.FALSE);
			SwingUtilities
					.invokeLater(new CrHe(
							this, event));
		}
	}
	/**
	 * A missing attribute (null) counts the same as FALSE.
	 */
	private static boolean isActive(ProxyEvent event) {
		Boolean b;
		if ((b = (Boolean) event
				.getAttribute(ActiveConnectionsFrame.brRC)) != null
				&& b) {
			return true;
		}
		return false;
	}
	public final void transactionException(ProxyEvent event) {
		if (isActive(event)) {
			event.setAttribute(
					ActiveConnectionsFrame.brRC,
					Boolean.FALSE);
			SwingUtilities.invokeLater(new TransactionExceptionTask(
					this, event));
		}
	}
	public final void transactionBlocked(ProxyEvent event) {
		if (isActive(event)) {
			event.setAttribute(
					ActiveConnectionsFrame.brRC,
					Boolean.FALSE);
			SwingUtilities.invokeLater(new TransactionBlockedTask(
					this, event));
		}
	}
	public final void cancelTransaction(ProxyEvent event) {
		if (isActive(event)) {
			event.setAttribute(
					ActiveConnectionsFrame.brRC,
					Boolean.FALSE);
			SwingUtilities
					.invokeLater(new FGMK(this,
							event));
		}
	}
}
