/*
 * Stream handler for a pooled HTTP/2 connection. On close it also removes its entry from the
 * connection's streams map and wakes all threads waiting on that map.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyHandler;

import java.util.Objects;

final class PooledHttp2Stream extends Http2StreamConnection {

    private int streamId;
    private PooledHttp2Connection connection;

    PooledHttp2Stream(PooledHttp2Connection connection, ProxyHandler delegate, ProxyEvent event, boolean copyTimings, Http2InputStream readChannel, Http2OutputStream writeStream, int streamId) {
        super(delegate, event, copyTimings, readChannel, writeStream, null);
        this.streamId = streamId;
        Objects.requireNonNull(connection);
        this.connection = connection;
    }

    @Override
    public void close() {
        super.close();
        synchronized (connection.streams) {
            connection.streams.remove(Integer.valueOf(streamId));
            // Wakes PooledHttp2Connection.close, which waits until the map is empty before sending
            // GOAWAY.
            connection.streams.notifyAll();
        }
    }

}
