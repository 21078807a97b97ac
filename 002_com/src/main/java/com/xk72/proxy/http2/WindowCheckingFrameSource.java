/*
 * Reads the next frame from an endpoint unless markInUse(false) reports true and no streams are
 * active, in which case it returns null. clearInUse is not called afterwards.
 */
package com.xk72.proxy.http2;

import java.util.Objects;

final class WindowCheckingFrameSource implements FrameParser {
    private Http2ProxyHandler state;

    WindowCheckingFrameSource(Http2ProxyHandler state) {
        this.state = Objects.requireNonNull(state);
    }

    @Override
    public final Frame parse(Http2Endpoint endpoint, byte[] buffer) {
        if (this.state.clientConnection.markInUse(false) && this.state.activeStreams.size() <= 0) {
            return null;
        }
        return Frame.read(endpoint.getChannel(), buffer);
    }
}
