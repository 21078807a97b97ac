/*
 * Fixed record of a registered event, its connection, and whether interception was chosen for it
 * when it was registered.
 */
package com.xk72.proxy.ssl.interception;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;

final class PendingConnection {

	public final ProxyEvent event;
	public final Connection connection;
	public final boolean intercepted;

	PendingConnection(ProxyEvent aEvent, Connection aConnection, boolean aIntercepted) {
		event = aEvent;
		connection = aConnection;
		intercepted = aIntercepted;
	}

}
