/*
 * Runnable that drives one HTTP/2 stream through the HttpProxyHandler on a background thread,
 * passing it the stream's proxy connection, its transport and the outer proxy Connection. However
 * handle ends, the finally block calls streams.release, so the stream is marked done and closeAll
 * can stop waiting for it.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpProxyHandler;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
final class Http2StreamHandler implements Runnable {
    private final String name;
    private final Http2Streams streams;
    private final HttpProxyHandler handler;
    @Getter private final int streamId;
    @Getter private final Http2ProxyConnection connection;
    @Getter private final Http2StreamConnection transport;
    private final Connection proxyConnection;

    public Http2StreamHandler(String name, Http2Streams streams, HttpProxyHandler handler, int streamId, Http2ProxyConnection connection, Http2StreamConnection transport, Connection proxyConnection) {
        this.name = name;
        this.streams = streams;
        this.handler = handler;
        this.streamId = streamId;
        this.connection = connection;
        this.transport = transport;
        this.proxyConnection = proxyConnection;
    }

    @Override
    public final void run() {
        log.debug("{} stream {} starting", name, streamId);
        // A RuntimeException is only logged, while a ProxyException is logged and rethrown wrapped
        // because run cannot throw checked exceptions; release still runs in both cases.
        try {
            handler.handle(connection, transport, proxyConnection);
        } catch (RuntimeException e) {
            log.error("Unexpected error handling stream "+streamId, e);
        } catch (ProxyException e) {
            log.error("Error handling stream "+streamId, e);
            throw new RuntimeException(e);
        } finally {
            streams.release(streamId);
            log.debug("{} stream {} finished", name, streamId);
        }
    }
}
