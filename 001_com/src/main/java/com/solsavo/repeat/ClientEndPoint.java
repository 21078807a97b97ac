/*
 * Client-side HTTP/2 endpoint for a repeat connection. It has no source stream and writes through
 * the given HttpRequestWriter, which in Http2ClientConnection buffers into an in-memory
 * OutputBuffer.
 */
package com.solsavo.repeat;

import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2ProxyHandler$Http2EndPoint;
import com.xk72.proxy.http2.Http2ProxyHandler$Http2EndPoint$EndPointType;
import com.xk72.proxy.io.HttpRequestWriter;

final class ClientEndPoint extends Http2ProxyHandler$Http2EndPoint {

    private Http2ClientConnection connection;

    ClientEndPoint(Http2ClientConnection connection, Http2ProxyHandler$Http2EndPoint$EndPointType type, String name, HttpRequestWriter writer) {
        super(type, name, null, writer);
        this.connection = connection;
    }

    /**
     * Returns at once with the given stream id and never blocks waiting for a window.
     */
    @Override public final synchronized int awaitWindow(int streamId, Http2OutputStream http2OutputStream, boolean dataFrame) {
        return streamId;
    }

}
