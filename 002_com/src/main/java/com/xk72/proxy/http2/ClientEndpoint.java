/*
 * Client-side endpoint of a pooled connection that never blocks: send-window waits return at once
 * and settings acknowledgements are not awaited.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.io.HttpHeaderWriter;

import java.util.Objects;

final class ClientEndpoint extends Http2Endpoint {
    ClientEndpoint(PooledHttp2Connection ignored, EndpointType type, String name, HttpHeaderWriter writer) {
        super(type, name, null, writer);
        Objects.requireNonNull(ignored);
    }

    @Override
    public final synchronized int awaitSendWindow(int threshold, Http2OutputStream out) {
        // The threshold comes back unchanged, so callers go on without waiting for window credit.
        return threshold;
    }

    @Override
    public final void awaitSettingsAck() {
    }
}
