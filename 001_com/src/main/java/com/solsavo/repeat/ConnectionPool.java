/*
 * Bounded pool of remote connections for one proxy engine: acquire hands out an idle kept-alive
 * connection or opens a new plain or secure one, release either keeps a connection idle or closes
 * it, and closeAll shuts the pool. The idle list doubles as the monitor that guards activeCount
 * and shutdown, and acquire waits on it until release or freeSlot notifies. activeCount counts
 * live connections, idle ones included, and each close goes through closeConnection, which
 * decrements it.
 */
package com.solsavo.repeat;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxyEngine;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.ProxySettings;
import com.xk72.proxy.http.RemoteConnection;
import com.xk72.proxy.ssl.ServerHandshakeContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ConnectionPool {

    /**
     * Read timeout for each newly opened socket; 300000 ms is five minutes, and zero or less
     * leaves the socket's own setting.
     */
    private final int timeoutMillis;
    private final AbstractProxyEngine config;
    private final List<RemoteConnection> connections = new LinkedList<RemoteConnection>();
    /**
     * Limit on activeCount; acquire treats zero as no limit.
     */
    private final int maxConnections;
    private int activeCount = 0;
    /**
     * Set by closeAll; after that, release closes connections instead of keeping them idle.
     */
    private boolean shutdown = false;

    public ConnectionPool(AbstractProxyEngine config) {
        this.config = config;
        timeoutMillis = 300000;
        maxConnections = 4;
    }

    /**
     * Closes only idle connections; connections already handed out are closed when they are
     * released, because shutdown is now set.
     */
    public final void closeAll() {
        synchronized (connections) {
            shutdown = true;
            Iterator<RemoteConnection> iterator = connections.iterator();
            while (iterator.hasNext()) {
                final RemoteConnection connection = iterator.next();
                closeConnection(connection);
            }

            this.connections.clear();
        }
    }

    public final RemoteConnection acquire(ProxyEvent proxyEvent) throws InterruptedIOException, SocketException {
        boolean proceed = false;
        // Each pass scans the idle list, then reserves a slot for a new connection, hands over an
        // idle one, or waits for a notify and tries again.
        do {
            synchronized (connections) {
                Iterator<RemoteConnection> iterator = connections.iterator();
                while (iterator.hasNext()) {
                    final RemoteConnection connection = iterator.next();
                    if (connection.matches(proxyEvent)) {
                        continue;
                    }
                    // The entry leaves the idle list whether it is reused or closed; closing it
                    // frees its slot through the reentrant lock.
                    iterator.remove();
                    if (connection.isKeptAlive()) {
                        proxyEvent.setKeptAlive(true);
                        proxyEvent.setClientKeptAlive(true);
                        connection.reuse(proxyEvent);
                        return connection;
                    }
                    closeConnection(connection);
                }
                // Example: with maxConnections 4 and activeCount 3, this caller takes the fourth
                // slot and opens its connection outside the lock.
                if (maxConnections == 0 || activeCount < maxConnections) {
                    ++activeCount;
                    proceed = true;
                } else {
                    // At the limit, an idle entry that the scan left is bound to this event with
                    // keep-alive off.
                    if (!connections.isEmpty()) {
                        final RemoteConnection connection = connections.remove(0);
                        proxyEvent.setKeptAlive(false);
                        proxyEvent.setClientKeptAlive(false);
                        connection.bind(proxyEvent);
                        return connection;
                    }
                    try {
                        // wait releases the monitor; an interrupt is rethrown as
                        // InterruptedIOException, so callers see it as an I/O failure.
                        connections.wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            }
        } while (!proceed);
        RemoteConnection remoteConnection = null;
        boolean opened = false;
        try {
            // A null or non-secure protocol gets a plain RemoteConnection; a secure one gets a
            // ServerHandshakeContext with default ProxySettings.
            if (proxyEvent.getProtocol() == null || !HttpUtils.isSecureProtocol(proxyEvent.getProtocol())) {
                remoteConnection = new RemoteConnection(config);
                proxyEvent.setKeptAlive(false);
                proxyEvent.setClientKeptAlive(false);
                remoteConnection.onRequest(proxyEvent);
                Socket socket = remoteConnection.getSocket();
                if (timeoutMillis > 0) {
                    socket.setSoTimeout(timeoutMillis);
                }
            } else {
                remoteConnection = new ServerHandshakeContext(config);
                proxyEvent.setKeptAlive(false);
                proxyEvent.setClientKeptAlive(false);
                remoteConnection.onRequest(proxyEvent);
                Socket socket = remoteConnection.getSocket();
                if (timeoutMillis > 0) {
                    socket.setSoTimeout(timeoutMillis);
                }
                ((ConnectRemoteConnection) remoteConnection).setProxySettings(proxyEvent, new ProxySettings());
            }
            opened = true;
        } finally {
            // If opening failed, the reserved slot is returned, either by closing the partly built
            // connection or directly, so activeCount does not stay raised.
            if (!opened) {
                if (remoteConnection != null) {
                    closeConnection(remoteConnection);
                } else {
                    freeSlot();
                }
            }
        }
        return remoteConnection;
    }

    /**
     * Close errors are ignored, but the slot is freed in every case.
     */
    private void closeConnection(RemoteConnection remoteConnection) {
        try {
            remoteConnection.close();
        } catch (IOException ioException) {
        } finally {
            freeSlot();
        }
    }

    /**
     * notifyAll wakes every waiter in acquire; each one rechecks the pool before taking the freed
     * slot.
     */
    private void freeSlot() {
        synchronized (connections) {
            --activeCount;
            connections.notifyAll();
        }
    }

    /**
     * b false closes the connection; b true makes it idle and wakes waiters, unless the pool is
     * shut down.
     */
    public final void release(RemoteConnection remoteConnection, boolean b) {
        if (!b) {
            closeConnection(remoteConnection);
            return;
        }
        synchronized (connections) {
            if (!shutdown) {
                connections.add(remoteConnection);
                connections.notifyAll();
                return;
            }
        }
        closeConnection(remoteConnection);
    }
}
