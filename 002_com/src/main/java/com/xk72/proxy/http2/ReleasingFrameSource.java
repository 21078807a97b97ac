/*
 * Reads the next frame from an endpoint while the client connection is marked in use. It returns
 * null instead when markInUse(true) reports true and no streams are active. clearInUse runs
 * afterwards in every case.
 */
package com.xk72.proxy.http2;

import java.util.Objects;

final class ReleasingFrameSource implements FrameParser {
    private Http2ProxyHandler state;

    ReleasingFrameSource(Http2ProxyHandler state) {
        this.state = Objects.requireNonNull(state);
    }

    @Override
    public final Frame parse(Http2Endpoint endpoint, byte[] buffer) {
        try {
            if (this.state.clientConnection.markInUse(true) && this.state.activeStreams.size() <= 0) {
                return null;
            }
            return Frame.read(endpoint.getChannel(), buffer);
        } finally {
            this.state.clientConnection.clearInUse();
        }
    }
}
