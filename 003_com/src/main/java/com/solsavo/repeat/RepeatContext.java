package com.solsavo.repeat;

import com.solsavo.CharlesContext;
import com.solsavo.ProxyManager;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxy;
import com.xk72.proxy.server.DefaultProxy;
import com.xk72.proxy.http.ProxyRuleConfig;
import com.xk72.proxy.http2.PooledHttp2Connection;
import com.xk72.proxy.ssl.SSLRemoteConnection;
import com.xk72.throttle.TunnelThrottle;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.Generated;
import lombok.SneakyThrows;

/**
 * Owns the reusable connection infrastructure shared by one repeat session.
 */
public final class RepeatContext {
    private final DefaultProxy connectionContext;
    private final boolean singleRequest;
    private boolean closed;
    private final Map<String, ConnectionPool> connectionPools;
    private final Map<String, PooledHttp2Connection> http2Connections;

    public RepeatContext(boolean singleRequest) {
        DefaultProxy defaultProxy = new DefaultProxy();
        defaultProxy.setProxyListeners(CharlesContext.getInstance().getProxyManager().getListeners());
        ProxyManager.configureThrottling(new TunnelThrottle(null), defaultProxy, CharlesContext.getInstance().getConfiguration().getThrottlingConfiguration());
        defaultProxy.setThrottlingEnabled(CharlesContext.getInstance().getProxyManager().isThrottling());
        ProxyManager.configureExternalProxy(defaultProxy, CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration());
        this.connectionContext = defaultProxy;
        this.closed = false;
        this.connectionPools = new HashMap<String, ConnectionPool>();
        this.http2Connections = new HashMap<String, PooledHttp2Connection>();
        this.singleRequest = singleRequest;
    }

    public final void close() {
        RepeatContext repeatContext = this;
        synchronized (repeatContext) {
            this.closed = true;
            for (ConnectionPool connectionPool : this.connectionPools.values()) {
                connectionPool.close();
            }
            this.connectionPools.clear();
            for (PooledHttp2Connection pooledHttp2Connection : this.http2Connections.values()) {
                pooledHttp2Connection.close();
            }
            this.http2Connections.clear();
        }
        this.connectionContext.release();
    }

    public final ConnectionLease acquireLease(ProxyEvent proxyEvent) throws InterruptedIOException, SocketException {
        ConnectionPool connectionPool = this.poolFor(proxyEvent.getHost());
        if (connectionPool == null) {
            throw new RuntimeException("Repeat context closed");
        }
        return new ConnectionLease(connectionPool, connectionPool.acquire(proxyEvent));
    }

    private ConnectionPool poolFor(String host) {
        RepeatContext repeatContext = this;
        synchronized (repeatContext) {
            if (this.closed) {
                return null;
            }
            ConnectionPool connectionPool = this.connectionPools.get(host);
            if (connectionPool == null) {
                connectionPool = new ConnectionPool(this.connectionContext);
                this.connectionPools.put(host, connectionPool);
            }
            return connectionPool;
        }
    }

    public static void releaseLease(ConnectionLease connectionLease, boolean reusable) {
        connectionLease.getPool().release(connectionLease.getConnection(), reusable);
    }

    @SneakyThrows
    public final PooledHttp2Connection getHttp2Connection(ProxyEvent proxyEvent) {
        String key = proxyEvent.getProtocol() + "://" + proxyEvent.getHost() + ":" + proxyEvent.getPortOrDefault();
        RepeatContext repeatContext = this;
        synchronized (repeatContext) {
            PooledHttp2Connection pooledHttp2Connection;
            block13 : {
                block12 : {
                    if (this.closed) {
                        return null;
                    }
                    pooledHttp2Connection = this.http2Connections.get(key);
                    if (pooledHttp2Connection == null || !pooledHttp2Connection.isOpen()) break block12;
                    proxyEvent.setKeptAlive(true);
                    proxyEvent.setClientKeptAlive(true);
                    break block13;
                }
                AbstractProxy abstractProxy = this.connectionContext;
                SSLRemoteConnection sSLRemoteConnection = new SSLRemoteConnection(abstractProxy);
                try {
                    sSLRemoteConnection.process(proxyEvent);
                    sSLRemoteConnection.getSocket().setSoTimeout(300000);
                    ProxyRuleConfig proxyRuleConfig = new ProxyRuleConfig();
                    proxyRuleConfig.setNames(Arrays.asList("h2"));
                    sSLRemoteConnection.handleEvent(proxyEvent, proxyRuleConfig);
                    pooledHttp2Connection = new PooledHttp2Connection(sSLRemoteConnection, proxyEvent);
                } catch (Exception e) {
                    sSLRemoteConnection.close();
                    throw e;
                }
                this.http2Connections.put(key, pooledHttp2Connection);
            }
            return pooledHttp2Connection;
        }
    }

    @Generated
    public final AbstractProxy getConnectionContext() {
        return connectionContext;
    }

    @Generated
    public final boolean isSingleRequest() {
        return singleRequest;
    }
}
