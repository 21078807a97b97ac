/*
 * Hands out HTTP/1.x remote connections, keeping released reusable ones on an idle list and
 * capping open connections at four. acquire reuses an idle connection, opens a new one when a slot
 * is free, or waits on the idle list's monitor until a release or a close frees something. release
 * either parks the connection or closes it. The idle list doubles as the lock for
 * activeConnections and closed. Every close of a pooled connection goes through closeConnection,
 * so the slot count drops and waiters wake.
 */
package com.solsavo.repeat;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxy;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpRemoteConnection;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.ProxyRuleConfig;
import com.xk72.proxy.ssl.SSLRemoteConnection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Small host-scoped HTTP/1.x connection pool used by repeat sessions.
 */
public final class ConnectionPool
{
    private final AbstractProxy context;
    private final List<HttpRemoteConnection> idleConnections = new LinkedList<>();
    /**
     * Counts connections opened through this pool that are not yet closed, idle ones included; it
     * is raised in acquire before the connect and lowered only in freeSlot.
     */
    private int activeConnections = 0;
    private final int maxConnections;
    private final int socketTimeout;
    /**
     * Once close sets this, release closes connections instead of parking them.
     */
    private boolean closed = false;

    public ConnectionPool(AbstractProxy conn)
    {
        this.context = conn;
        // Five minutes in milliseconds, applied as the read timeout of each new socket.
        this.socketTimeout = 5 * 60 * 1000;
        this.maxConnections = 4;
    }

    /**
     * Closes idle connections only; a connection that is currently leased stays open until its
     * release, which then closes it because closed is set.
     */
    public final void close()
    {
        synchronized (this.idleConnections) {
            this.closed = true;
            for (HttpRemoteConnection conn : this.idleConnections) {
                this.closeConnection(conn);
            }
            this.idleConnections.clear();
        }
    }

    public final HttpRemoteConnection acquire(ProxyEvent proxyEvent) throws InterruptedIOException, SocketException
    {
        // Loops because a waiter woken by notifyAll must rescan: another thread may have taken the
        // freed slot or idle connection first.
        while (true) {
            var openNewConnection = false;
            synchronized (this.idleConnections) {
                Iterator iterator = this.idleConnections.iterator();
                HttpRemoteConnection conn;
                while (iterator.hasNext()) {
                    conn = (HttpRemoteConnection)iterator.next();
                    if (conn.matches(proxyEvent)) continue;
                    iterator.remove();
                    // A connection removed from the list is returned only when it reports pending
                    // input; otherwise it is closed, which frees its slot.
                    if (conn.hasPendingInput()) {
                        proxyEvent.setKeptAlive(true);
                        proxyEvent.setClientKeptAlive(true);
                        conn.forward(proxyEvent);
                        return conn;
                    }
                    this.closeConnection(conn);
                }
                // The slot is claimed under the lock before connecting, so the connect itself runs
                // outside the lock; with the limit of four, a fifth concurrent caller finds no
                // free slot.
                if (this.maxConnections == 0 || this.activeConnections < this.maxConnections) {
                    ++this.activeConnections;
                    openNewConnection = true;
                } else {
                    // At the limit, an idle connection still left after the scan is handed over
                    // instead of waiting.
                    if (!this.idleConnections.isEmpty()) {
                        conn = this.idleConnections.remove(0);
                        proxyEvent.setKeptAlive(false);
                        proxyEvent.setClientKeptAlive(false);
                        conn.handleEvent(proxyEvent);
                        return conn;
                    }
                    try {
                        // wait releases the lock while blocked; freeSlot and release both call
                        // notifyAll to wake it.
                        this.idleConnections.wait();
                    }
                    catch (InterruptedException interruptedException) {
                        // An interrupt during the wait surfaces as InterruptedIOException,
                        // matching the method's declared exceptions.
                        throw new InterruptedIOException();
                    }
                    continue;
                }
            }
            if (!openNewConnection) continue;
            boolean opened = false;
            try {
                HttpRemoteConnection httpRemoteConnection = this.newConnection(proxyEvent);
                opened = true;
                return httpRemoteConnection;
            }
            finally {
                // If newConnection throws, the slot claimed above is given back, so the count does
                // not leak and blocked callers can retry.
                if (!opened) {
                    freeSlot();
                }
            }
        }
    }

    @SneakyThrows
    private HttpRemoteConnection newConnection(ProxyEvent proxyEvent) throws InterruptedIOException, SocketException
    {
        // Secure protocols use SSLRemoteConnection, with the TLS setup done in handleEvent; a
        // failure anywhere in that setup closes the half-open connection before rethrowing.
        if (proxyEvent.getProtocol() != null && HttpUtils.isSecureProtocol(proxyEvent.getProtocol())) {
            ConnectRemoteConnection connectRemoteConnection = new SSLRemoteConnection(this.context);
            // Both paths mark the event as not kept alive because it runs on a fresh connection;
            // sendHttp1 reads isKeptAlive to decide whether a server close is retried.
            proxyEvent.setKeptAlive(false);
            proxyEvent.setClientKeptAlive(false);
            try {
                connectRemoteConnection.process(proxyEvent);
                Socket socket = connectRemoteConnection.getSocket();
                if (this.socketTimeout > 0) {
                    socket.setSoTimeout(this.socketTimeout);
                }
                connectRemoteConnection.handleEvent(proxyEvent, new ProxyRuleConfig());
            } catch (Exception e) {
                connectRemoteConnection.close();
                throw e;
            }
            return connectRemoteConnection;
        }
        HttpRemoteConnection httpRemoteConnection = new HttpRemoteConnection(this.context);
        proxyEvent.setKeptAlive(false);
        proxyEvent.setClientKeptAlive(false);
        httpRemoteConnection.process(proxyEvent);
        Socket socket = httpRemoteConnection.getSocket();
        if (this.socketTimeout > 0) {
            socket.setSoTimeout(this.socketTimeout);
        }
        return httpRemoteConnection;
    }

    /**
     * Called both with and without the list lock held; freeSlot re-enters the same monitor, which
     * Java permits.
     */
    private void closeConnection(HttpRemoteConnection httpRemoteConnection)
    {
        try {
            httpRemoteConnection.close();
        }
        finally {
            // Freed in finally so a failed close still frees the slot and wakes waiters.
            freeSlot();
        }
    }

    private void freeSlot()
    {
        synchronized (this.idleConnections) {
            --this.activeConnections;
            this.idleConnections.notifyAll();
        }
    }

    public final void release(HttpRemoteConnection httpRemoteConnection, boolean reusable)
    {
        // Non-reusable connections skip the lock and are closed directly.
        if (reusable) {
            synchronized (this.idleConnections) {
                // The closed check runs under the same lock that close() holds, so a connection
                // released while close() runs is either cleared by it or closed here, never left
                // in the list.
                if (!closed) {
                    this.idleConnections.add(httpRemoteConnection);
                    this.idleConnections.notifyAll();
                    return;
                }
            }
        }
        this.closeConnection(httpRemoteConnection);
    }
}
