/*
 * Frame source that stops reading once the connection agrees to close and no streams remain.
 */
package com.xk72.proxy.http2;

import java.io.IOException;

import java.util.Objects;

final class WindowCheckedFrameSource implements FrameSource {
    private Http2ProxyHandler connection;

    WindowCheckedFrameSource(final Http2ProxyHandler handler) {
        Objects.requireNonNull(handler);
        this.connection = handler;
    }

    @Override
    public final Frame readFrame(final Http2Endpoint endpoint, final byte[] buffer) throws IOException {
        // markKeepOpen(false) runs on every read. When it returns true and the stream count is
        // zero or less, null ends FrameHandler's loop without reading from the transport.
        if (this.connection.connection.markKeepOpen(false) && this.connection.flowControl.getStreamCount() <= 0) {
            return null;
        }

        return Frame.readFrame(endpoint.getTransport(), buffer);
    }
}
