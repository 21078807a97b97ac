/*
 * Runs the frame loop for a pooled connection's server side. When that loop ends for any reason,
 * it closes the pooled connection, logging I/O errors from the close and rethrowing any other
 * exception.
 */
package com.xk72.proxy.http2;

import java.io.IOException;
import java.util.Objects;

final class PooledHttp2ConnectionTask extends FrameHandler {

    private PooledHttp2Connection connection;

    PooledHttp2ConnectionTask(PooledHttp2Connection connection, String name, Http2Endpoint remoteEndpoint, Http2Endpoint localEndpoint, StreamHandlers streamHandlers, FrameSource frameSource) {
        super(name, false, remoteEndpoint, localEndpoint, streamHandlers, frameSource);
        // A null connection fails here, before the task is ever submitted.
        Objects.requireNonNull(connection);
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            super.run();
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
                // close() throws its I/O errors without declaring them
                if (!(e instanceof IOException)) {
                    throw e;
                }
                PooledHttp2Connection.LOG.debug("Error closing pooled HTTP/2 connection", e);
            }
        }
    }

}
