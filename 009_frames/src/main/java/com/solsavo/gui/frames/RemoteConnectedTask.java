/*
 * Event-thread task that passes the connection and the full proxy event to the table model's
 * remoteConnection; the listener queues it only when the event has a connection.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class RemoteConnectedTask implements Runnable {
	private ProxyEvent event;
	private ActiveConnectionsListener listener;
	RemoteConnectedTask(ActiveConnectionsListener listener,
			ProxyEvent event) {
		super();
		this.event = event;
		java.util.Objects.requireNonNull(listener);
		this.listener = listener;
	}
	public final void run() {
		listener.frame.activeTableModel.remoteConnection(event
				.getConnection(), event);
	}
}
