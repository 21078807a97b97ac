/*
 * Immutable record of one SSL proxy event, its connection, and whether that connection was
 * intercepted when accepted.
 */
package com.xk72.proxy.ssl.intercept;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;

final class EventRecord {

	public final ProxyEvent		event;
	public final Connection		connection;
	public final boolean		intercepted;

	EventRecord(ProxyEvent event, Connection connection, boolean shouldIntercept) {
		this.event = event;
		this.connection = connection;
		this.intercepted = shouldIntercept;
	}

}
