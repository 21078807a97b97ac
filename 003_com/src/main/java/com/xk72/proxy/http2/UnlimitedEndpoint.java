/*
 * Http2Endpoint with no send-window limit, since allocateWindow grants each requested size at
 * once.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.io.FieldsWriter;

import java.util.Objects;

final class UnlimitedEndpoint extends Http2Endpoint {
    UnlimitedEndpoint(final PooledHttp2Connection connection, final Http2Endpoint.EndpointType type, final String name, final FieldsWriter writer) {
        Objects.requireNonNull(connection);
        super(type, name, null, writer);
    }

    @Override
    public final synchronized int allocateWindow(final int size, final Http2OutputStream stream, final boolean wait) {
        return size;
    }
}
