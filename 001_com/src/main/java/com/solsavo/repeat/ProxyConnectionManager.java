package com.solsavo.repeat;

import com.solsavo.CharlesContext;
import com.solsavo.ProxyManager;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.engine.ProxyEngine;
import com.xk72.proxy.engine.ValueConverter;
import com.xk72.proxy.http.ProxySettings;
import com.xk72.proxy.ssl.ServerHandshakeContext;
import com.xk72.throttle.ThrottleHandler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.Generated;
import lombok.Getter;
import lombok.SneakyThrows;

public final class ProxyConnectionManager {

    private final ValueConverter connectionFactory;
    @Getter
    private final boolean http2Enabled;
    private final Map<String, ConnectionPool> pools;
    private final Map<String, Http2ClientConnection> http2ByKey;
    private boolean closed;

    public ProxyConnectionManager(boolean http2Enabled) {
        ValueConverter config;

        (config = new ValueConverter()).setListenerRegistry(CharlesContext.getInstance().getProxyManager().getListenerRegistry());

        ProxyManager.configureThrottling(new ThrottleHandler(null), config, CharlesContext.getInstance().getConfiguration().getThrottleConfig());
        config.setThrottlingEnabled(CharlesContext.getInstance().getProxyManager().isThrottlingEnabled());

        ProxyManager.configureExternalProxy(config, CharlesContext.getInstance().getConfiguration().getExternalProxyConfig());

        this.connectionFactory = config;
        this.closed = false;
        this.pools = new HashMap<String, ConnectionPool>();
        this.http2ByKey = new HashMap<String, Http2ClientConnection>();
        this.http2Enabled = http2Enabled;
    }


    public final void close() {
        synchronized (this) {
            this.closed = true;
            Iterator<ConnectionPool> iterator = this.pools.values().iterator();
            while (iterator.hasNext()) {
                final ConnectionPool connectionPool = iterator.next();
                connectionPool.closeAll();
            }

            this.pools.clear();
            for (Http2ClientConnection connection : this.http2ByKey.values()) {
                try {
                    connection.close();
                } catch (IOException ioexception) {
                }
            }
            this.http2ByKey.clear();
        }
        this.connectionFactory.releaseResources();
    }

    public final ExchangePair acquire(ProxyEvent proxyEvent) throws InterruptedIOException, SocketException {
        final ConnectionPool connectionPool = this.poolFor(proxyEvent.getHost());
        if (connectionPool == null) {
            throw new RuntimeException("Repeat context closed");
        }
        final ExchangePair pair = new ExchangePair(connectionPool, connectionPool.acquire(proxyEvent));
        return pair;
    }

    private ConnectionPool poolFor(String hostname) {
        synchronized (this) {
            if (this.closed) {
                return null;
            }
            ConnectionPool connectionPool = this.pools.get(hostname);
            if (connectionPool == null) {
                connectionPool = new ConnectionPool(this.connectionFactory);
                this.pools.put(hostname, connectionPool);
            }
            return connectionPool;
        }
    }

    public static void release(ExchangePair exchangePair, boolean b) {
        exchangePair.getPeer().release(exchangePair.getConnection(), b);
    }

    @SneakyThrows
    public final Http2ClientConnection getHttp2Connection(ProxyEvent proxyEvent) {
        final String string = proxyEvent.getProtocol() + "://" + proxyEvent.getHost() + ":" + proxyEvent.getPortOrDefault();
        synchronized (this) {
            if (this.closed) {
                return null;
            }
            Http2ClientConnection http2ClientConnection = this.http2ByKey.get(string);
            if (http2ClientConnection == null || !http2ClientConnection.isOpen()) {

                final ServerHandshakeContext serverHandshakeContext = new ServerHandshakeContext(this.connectionFactory);
                serverHandshakeContext.onRequest(proxyEvent);
                serverHandshakeContext.getSocket().setSoTimeout(300000);

                final ProxySettings proxySettings = new ProxySettings();
                proxySettings.setNames(Arrays.asList(new String[]{"h2"}));
                serverHandshakeContext.setProxySettings(proxyEvent, proxySettings);

                http2ClientConnection = new Http2ClientConnection(serverHandshakeContext, proxyEvent);
                this.http2ByKey.put(string, http2ClientConnection);
            } else {
                proxyEvent.setKeptAlive(true);
                proxyEvent.setClientKeptAlive(true);
            }
            return http2ClientConnection;
        }
    }

    @Generated
    public final ProxyEngine getConnectionFactory() {
        return connectionFactory;
    }
}
