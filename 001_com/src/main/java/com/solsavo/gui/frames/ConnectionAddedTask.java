/*
 * Runs on the event dispatch thread and adds a newly established connection to the
 * active-connections table model of the listener's frame.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

final class ConnectionAddedTask implements Runnable {
	private Connection connection;
	private ActiveConnectionsListener listener;

	ConnectionAddedTask(ActiveConnectionsListener listener, Connection connection) {
		this.listener = listener;
		this.connection = connection;
	}

	@Override
	public final void run() {
		listener.frame.activeTableModel.add(connection);
	}
}
