/*
 * Event-thread task that removes a terminated connection from the table model; the event queue is
 * first-in first-out, so it runs after any add task queued earlier.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.Connection;

final class ConnectionTerminatedTask implements Runnable {
	private Connection connection;
	private ActiveConnectionsListener listener;
	ConnectionTerminatedTask(ActiveConnectionsListener listener,
			Connection connection) {
		super();
		this.connection = connection;
		java.util.Objects.requireNonNull(listener);
		this.listener = listener;
	}
	public final void run() {
		listener.frame.activeTableModel.remove(connection);
	}
}
