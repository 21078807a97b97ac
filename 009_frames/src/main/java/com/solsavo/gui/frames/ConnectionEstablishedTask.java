/*
 * Event-thread task that adds a newly established connection to the active-connections table
 * model, reaching the model through the listener's frame field.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

final class ConnectionEstablishedTask implements Runnable {
	private Connection connection;
	private ActiveConnectionsListener listener;
	ConnectionEstablishedTask(ActiveConnectionsListener listener,
			Connection connection) {
		super();
		this.connection = connection;
		java.util.Objects.requireNonNull(listener);
		this.listener = listener;
	}
	public final void run() {
		listener.frame.activeTableModel.add(connection);
	}
}
