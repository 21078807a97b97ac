/*
 * Per-stream handler for the repeat connection. Once the base handler has closed, it removes its
 * entry from the connection's streams map, taking the map's lock like every other user of the map.
 */
package com.solsavo.repeat;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.http2.Http2InputStream;
import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2StreamHandler;

final class Http2ClientStream extends Http2StreamHandler {

    private int streamId;
    private Http2ClientConnection connection;

    Http2ClientStream(Http2ClientConnection connection, ProxyHandler proxyHandler, ProxyEvent event, boolean ssl, Http2InputStream serverEndPointInputStream, Http2OutputStream clientEndPointOutputStream, int streamId) {
        super(proxyHandler, event, ssl, serverEndPointInputStream, clientEndPointOutputStream, null);
        this.connection = connection;
        this.streamId = streamId;
    }

    @Override
    public final void close() {
        // Removal follows super.close. Afterwards findStream returns null for this id, and the map
        // moves toward the empty state that Http2ClientConnection.close waits for.
        super.close();
        synchronized (connection.streams) {
            connection.streams.remove(streamId);
        }
    }
}
