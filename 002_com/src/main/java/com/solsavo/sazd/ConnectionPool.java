/*
 * Limits how many connections to one origin are open at once and keeps finished ones idle for
 * reuse. acquire first tries a suitable, live idle connection; otherwise it claims a new slot,
 * reconnects an idle one when the limit is reached, or waits until release or discard frees one. A
 * slot is claimed under the lock but the connection itself is opened outside it, and a failed open
 * hands the slot back. The idle list doubles as the lock and wait/notify monitor for the count and
 * the closed flag.
 */
package com.solsavo.sazd;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ConnectOptions;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpRelayHandler;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.server.ConnectionFactory;
import com.xk72.proxy.ssl.SSLRemoteConnection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Pool of keep-alive connections to a single origin. */
public final class ConnectionPool {
    /**
     * Also the monitor for activeCount and closed; every change that can free a slot calls
     * notifyAll on it.
     */
    private final List<HttpRelayHandler> idleConnections = new LinkedList<>();
    /**
     * Counts claimed slots: idle connections, connections handed out and ones still opening. It is
     * decremented only by discard or a failed open or reconnect.
     */
    private int activeCount = 0;
    private boolean closed = false;

    private final ConnectionFactory factory;
    private final int socketTimeout;
    /**
     * Zero would mean no limit, per the check in acquire, but the constructor always sets 4.
     */
    private final int maxConnections;

    public ConnectionPool(ConnectionFactory factory) {
        this.factory = factory;
        this.socketTimeout = 300000;
        this.maxConnections = 4;
    }

    /**
     * Only idle connections are closed here; connections still handed out are discarded when
     * released, because closed is then true.
     */
    public final void close() {
        synchronized (idleConnections) {
            closed = true;
            for (HttpRelayHandler conn : idleConnections) {
                discard(conn);
            }
            idleConnections.clear();
        }
    }

    /**
     * Acquires a connection from the pool, creating one or blocking until a slot is free.
     */
    public final HttpRelayHandler acquire(ProxyEvent event) throws InterruptedIOException, SocketException {
        HttpRelayHandler conn;
        boolean create;
        // Repeats after a wait, so a woken thread re-scans the idle list before claiming a slot.
        do {
            create = false;
            synchronized (idleConnections) {
                // look for a reusable idle connection in the pool
                conn = null;
                for (Iterator<HttpRelayHandler> i = idleConnections.iterator(); i.hasNext();) {
                    HttpRelayHandler candidate;
                    candidate = i.next();
                    // Unsuitable connections stay idle; a suitable but dead one is removed and
                    // discarded, freeing its slot, and the scan goes on.
                    if (!candidate.isUnsuitableFor(event)) {
                        i.remove();
                        if (candidate.isAlive()) {
                            event.setKeptAlive(true);
                            event.setClientKeptAlive(true);
                            candidate.reuse(event);
                            conn = candidate;
                            break;
                        }
                        discard(candidate);
                    }
                }
                if (conn == null) {
                    // With a limit of 4 and activeCount 3 the slot is claimed and the count
                    // becomes 4, so the next caller has to reuse, reconnect or wait.
                    if (maxConnections == 0 || activeCount < maxConnections) {
                        create = true;
                        activeCount++;
                    } else if (!idleConnections.isEmpty()) {
                        // pool is full: reconnect an idle connection for this event
                        conn = idleConnections.remove(0);
                        event.setKeptAlive(false);
                        event.setClientKeptAlive(false);
                        try {
                            conn.reconnect(event);
                        } catch (Throwable e) {
                            // A failed reconnect gives up the slot and wakes waiters before the
                            // failure propagates.
                            activeCount--;
                            idleConnections.notifyAll();
                            throw e;
                        }
                    } else {
                        try {
                            // Woken by notifyAll from release, discard or a failed open; the loop
                            // then tries again.
                            idleConnections.wait();
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                    }
                }
            }

            // new connection needed
            if (create) {
                int success = 0;
                try {
                    // A null protocol is treated as plain, not secure.
                    boolean secure = event.getProtocol() != null && HttpUtils.isSecure(event.getProtocol());
                    conn = secure ?
                            new SSLRemoteConnection(factory) :
                            new HttpRelayHandler(factory);
                    // Marks the event as not kept alive because it gets a freshly opened
                    // connection.
                    event.setKeptAlive(false);
                    event.setClientKeptAlive(false);
                    conn.connectRemote(event);

                    Socket s = conn.getSocket();
                    if (socketTimeout > 0) {
                        s.setSoTimeout(socketTimeout);
                    }
                    if (secure) {
                        // secure connections need the extra connect step
                        ((ConnectRemoteConnection) conn).connect(event, new ConnectOptions());
                    }
                    // Reached only if every step above succeeded; otherwise the finally block
                    // cleans up.
                    success++;
                } finally {
                    // If the connection object exists it is discarded, which also returns the
                    // slot; if construction failed, the slot is returned directly.
                    if (success == 0) {
                        if (conn != null) {
                            // close the partly opened connection; discard also gives back the slot
                            discard(conn);
                        } else {
                            // take back the slot we claimed
                            synchronized (idleConnections) {
                                activeCount--;
                                idleConnections.notifyAll();
                            }
                        }
                    }
                }
            }
        } while (conn == null);
        return conn;
    }

    /**
     * Closes a connection and always gives back its slot in the finally block, even if close
     * throws.
     */
    private void discard(HttpRelayHandler conn) {
        try {
            // close() may throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            conn.close();
        } catch (IOException e) {
            // ignore
        } finally {
            synchronized (idleConnections) {
                activeCount--;
                idleConnections.notifyAll();
            }
        }
    }

    public final void release(HttpRelayHandler conn, boolean reusable) {
        // A reusable connection released before close goes back to the idle list and wakes one
        // waiter's re-scan; after close, or when not reusable, it is discarded.
        if (reusable) {
            synchronized (idleConnections) {
                if (closed) {
                    // pool closed; the connection is discarded below
                } else {
                    idleConnections.add(conn);
                    idleConnections.notifyAll();
                    return;
                }
            }
        }
        discard(conn);
    }
}
