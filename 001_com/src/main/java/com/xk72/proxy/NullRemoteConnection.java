/*
 * Remote connection with no socket that only wraps the given source and sink streams. It reports
 * itself as never connected but tunnelled, finished and closed, intercepts nothing, and ignores
 * requests, responses and flushes.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;

/**
 * Placeholder remote connection.
 */
public final class NullRemoteConnection extends AbstractRemoteConnection {

    public NullRemoteConnection(HttpHeaderInputStream source, HttpRequestWriter sink) {
        // With both sockets null, the inherited close() skips socket shutdown and only closes the
        // two streams.
        super(null, null, source, sink);
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final boolean isTunnelled() {
        return true;
    }

    @Override
    public final boolean shouldIntercept(ProxyEvent proxyEvent) {
        return false;
    }

    @Override
    public final void onRequest(ProxyEvent proxyEvent) {
    }

    @Override
    public final void onResponse(ProxyEvent proxyEvent) {
    }

    @Override
    public final boolean isFinished() {
        return true;
    }

    @Override
    public final void flush() {
    }

    @Override
    public final boolean isClosed() {
        return true;
    }
}
