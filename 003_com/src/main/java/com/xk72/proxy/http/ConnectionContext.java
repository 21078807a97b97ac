package com.xk72.proxy.http;

import com.xk72.proxy.Connection;
import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyEvent;

/**
 * State of one client connection while its requests are handled: the connection, the client
 * endpoint, and the event of the transaction in progress.
 */
public final class ConnectionContext {

	public final Connection connection;

	public Endpoint handler;

	public ProxyEvent event;

	public ConnectionContext(Connection connection) {
		this.connection = connection;
	}
}
