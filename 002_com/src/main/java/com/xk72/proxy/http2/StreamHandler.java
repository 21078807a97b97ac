/*
 * Runs the proxy's HTTP handling for one HTTP/2 stream as a background task. It hands the
 * per-stream client connection, the remote stream and the shared connection to HttpProxyHandler.
 * Whatever the outcome, it then closes the per-stream connection and removes the stream from the
 * registry, which can wake a thread in awaitEmpty.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpProxyHandler;

import java.io.IOException;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class StreamHandler implements Runnable{
    private static final Logger LOG = LoggerFactory.getLogger("com.xk72.proxy.http2.Http2StreamHandler");

    private final String threadName;

    private final StreamRegistry registry;
    private final HttpProxyHandler proxyHandler;

    @Getter
    private final int streamId;
    @Getter
    private final Http2ProxyConnection proxyConnection;
    @Getter
    private final Http2RemoteConnection stream;
    private final Connection connection;

    public StreamHandler(String threadName, StreamRegistry registry, HttpProxyHandler proxyHandler, int streamId, Http2ProxyConnection proxyConnection, Http2RemoteConnection stream, Connection connection) {
        this.threadName = threadName;
        this.registry = registry;
        this.proxyHandler = proxyHandler;

        this.streamId = streamId;
        this.proxyConnection = proxyConnection;
        this.stream = stream;
        this.connection = connection;
    }

    @Override
    public final void run() {
        LOG.debug("{} stream {} starting", this.threadName, this.streamId);
        try {
            this.proxyHandler.handleConnection(this.proxyConnection, this.stream, this.connection);
        } catch (RuntimeException e) {
        	LOG.error("Unexpected error handling stream " + streamId, e);
            return;
        } catch (ProxyException e) {
        	LOG.error("Error handling stream " + streamId, e);
            throw new RuntimeException(e);
        } finally {
            // A failed close is only logged, so the registry removal below still happens.
            try {
                this.proxyConnection.close();
            } catch (final IOException e) {
    		LOG.debug("Error closing client per-stream connection during stream handler finally", e);
            }
            this.registry.remove(this.streamId);
            LOG.debug("{} stream {} finished", this.threadName, Integer.valueOf(this.streamId));
        }
    }
}
