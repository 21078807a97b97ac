/*
 * Runs on the event dispatch thread and tells the table model that a connection reached its remote
 * side, passing the whole event along with its connection.
 */
package com.solsavo.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class RemoteConnectedTask implements Runnable {
	private ProxyEvent event;
	private ActiveConnectionsListener listener;

	RemoteConnectedTask(ActiveConnectionsListener listener, ProxyEvent event) {
		this.listener = listener;
		this.event = event;
	}

	@Override
	public final void run() {
		listener.frame.activeTableModel.remoteConnection(event.getConnection(), event);
	}
}
