package com.xk72.proxy.ssl;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;

/**
 * Implementations decide whether to accept an event for a connection and are told of every SSL
 * event.
 */
public interface SslEventListener {

    /**
     * Callback for SSL events on a connection.
     *
     * @param event The SSL options selected for this event
     * @param connection The connection which has been assigned to this event
     * @return true to accept the event
     */
    boolean accept(final ProxyEvent event, final Connection connection);

    /**
     * Callback for notification on any SSL event
     * @param event the SSL event
     */
    void onSslEvent(final ProxyEvent event);

}
