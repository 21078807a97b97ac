/*
 * Runs on the event dispatch thread and removes a terminated connection from the
 * active-connections table model of the listener's frame.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

final class ConnectionRemovedTask implements Runnable {
	private Connection connection;
	private ActiveConnectionsListener listener;

	ConnectionRemovedTask(ActiveConnectionsListener listener, Connection connection) {
		this.listener = listener;
		this.connection = connection;
	}

	@Override
	public final void run() {
		listener.frame.activeTableModel.remove(connection);
	}
}
