/*
 * Hands out connections for a proxy client, built on one ProxyContext whose connection,
 * throttling, host-resolver and proxy settings come from the global CharlesContext at
 * construction. Plain exchanges go through a ConnectionPool per host, created on first use, and
 * HTTP/2 connections are cached per protocol, host and port. Every map access and the closed flag
 * are guarded by this object's monitor, and once close() has run, later lookups yield null.
 * Callers must pass each ExchangeState from acquire back through release.
 */
package com.solsavo.sazd;

import com.solsavo.ChangeTarget;
import com.solsavo.CharlesContext;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ConnectOptions;
import com.xk72.proxy.http2.PooledHttp2Connection;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.server.ProxyContextView;
import com.xk72.proxy.ssl.SSLRemoteConnection;
import com.xk72.throttle.Throttler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.SneakyThrows;

/** Creates and pools connections. */
public final class ConnectionManager {
    /**
     * Shared by every pool and HTTP/2 connection this manager creates, and closed only at the end
     * of close().
     */
    private final ProxyContext proxyContext;

    /**
     * Lombok generates isHttp2Enabled(); the flag is only stored here and is not consulted by this
     * class's own methods.
     */
    @Getter
    private final boolean http2Enabled;

    /**
     * Keyed by the event's host string alone, so two ports on one host share a pool; accessed only
     * under this object's lock.
     */
    private final Map<String, ConnectionPool> poolsByHost;
    private final Map<String, PooledHttp2Connection> http2ConnectionsByKey;
    /**
     * Once set by close() it is never cleared, which makes poolForHost and http2Connection return
     * null from then on.
     */
    private boolean closed;

    public ConnectionManager(boolean http2Enabled) {
        // Every setting is applied before the context is stored, so pools and connections only
        // ever see a fully configured context.
        ProxyContext proxyContext = new ProxyContext();
        proxyContext.setConnectionSettings(CharlesContext.getInstance().getProxyManager().getConnectionSettings());
        ChangeTarget.applyThrottling(
                new Throttler(null),
                proxyContext,
                CharlesContext.getInstance().getConfiguration().getThrottleConfiguration());
        proxyContext.setHostResolver(CharlesContext.getInstance().getProxyManager().getHostResolver());
        ChangeTarget.applyProxySettings(
                proxyContext, CharlesContext.getInstance().getConfiguration().getProxySettings());
        this.proxyContext = proxyContext;
        this.closed = false;
        this.poolsByHost = new HashMap<>();
        this.http2ConnectionsByKey = new HashMap<>();
        this.http2Enabled = http2Enabled;
    }

    public final void close() {
        // Setting closed under the same lock as the lookups means no new pool or HTTP/2 connection
        // can be added while the maps are being emptied.
        synchronized (this) {
            closed = true;
            for (ConnectionPool pool : poolsByHost.values()) {
                pool.close();
            }
            poolsByHost.clear();
            for (PooledHttp2Connection connection : http2ConnectionsByKey.values()) {
                try {
                    // A failure closing one connection is swallowed so the rest still get closed
                    // and the map is cleared.
                    connection.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
            http2ConnectionsByKey.clear();
        }
        // Runs outside the lock, after every pool and HTTP/2 connection has been closed.
        proxyContext.close();
    }

    public final ExchangeState acquire(ProxyEvent event)
            throws InterruptedIOException, SocketException {
        final HttpRelayHandler connection;
        final ConnectionPool pool;

        // A null pool only happens after close(), reported as an unchecked exception.
        if ((pool = poolForHost(event.getHost())) == null) {
            throw new RuntimeException("Repeat context closed");
        }
        // Called outside the manager lock, so a caller blocked on a full pool does not hold up
        // requests for other hosts.
        connection = pool.acquire(event);
        return new ExchangeState(pool, connection);
    }

    private ConnectionPool poolForHost(String host) {
        synchronized (this) {
            final ConnectionPool pool;

            if (closed) {
                return null;
            }
            pool = poolsByHost.get(host);
            if (pool != null) {
                return pool;
            }

            var newPool = new ConnectionPool(proxyContext);
            poolsByHost.put(host, newPool);
            return newPool;
        }
    }

    /**
     * Static because everything needed is carried by the exchange; the reusable flag decides
     * whether the connection goes back to its pool or is discarded.
     */
    public static void release(ExchangeState exchange, boolean reusable) {
        exchange.getComparator().release(exchange.getResponse(), reusable);
    }

    @SneakyThrows
    public final PooledHttp2Connection http2Connection(ProxyEvent event) {
        String key = event.getProtocol() + "://" + event.getHost() + ":" + event.getPortOrDefault();
        synchronized (this) {
            if (closed) {
                return null;
            }

            // Only a cached connection that reports itself secure is reused; any other entry is
            // replaced by the new connection put below.
            var connection = http2ConnectionsByKey.get(key);
            if (connection != null && connection.isSecure()) {
                event.setKeptAlive(true);
                event.setClientKeptAlive(true);
                return connection;
            }

            // The whole connect runs while holding the manager lock, so other synchronized calls
            // wait until it finishes.
            var remote = new SSLRemoteConnection(proxyContext);
            try {
                remote.connectRemote(event);
                // 300000 ms, so a read on this socket blocks for at most five minutes.
                remote.getSocket().setSoTimeout(300000);
                ConnectOptions options = new ConnectOptions();
                // Offers only "h2" during the TLS handshake.
                options.setApplicationProtocols(Arrays.asList("h2"));
                remote.connect(event, options);
            } catch (Exception e) {
                // The socket may be open if the failure came after connectRemote; it is closed
                // before the original exception is rethrown, which @SneakyThrows allows without a
                // throws clause.
                if (remote.getSocket() != null) {
                    try {
                        remote.getSocket().close();
                    } catch (IOException ignored) {
                        // ignore
                    }
                }
                throw e;
            }

            connection = new PooledHttp2Connection(remote, event);
            http2ConnectionsByKey.put(key, connection);
            return connection;
        }
    }

    public final ProxyContextView getProxyContext() {
        return proxyContext;
    }
}
