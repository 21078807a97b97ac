/*
 * Mutable holder that pairs a fixed connection with the endpoint handler and event currently
 * assigned to it.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Connection;
import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyEvent;

public final class ConnectionState {

    public ConnectionState(Connection connection) {
        this.connection = connection;
    }

    public final Connection connection;

    public Endpoint handler;

    public ProxyEvent event;

}
