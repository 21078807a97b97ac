/*
 * Resolves stream sinks through a PooledHttp2Connection: DATA and HEADERS go to a stream's remote
 * sink, and resets and window updates go to its client sink. A push lookup throws
 * UnsupportedOperationException, which ends FrameHandler's loop through its runtime-error path.
 */
package com.xk72.proxy.http2;

import java.util.Objects;
import java.util.Optional;

final class ProfilePathDocumentListener implements StreamHandlers {
    private PooledHttp2Connection connection;

    ProfilePathDocumentListener(final PooledHttp2Connection connection) {
        Objects.requireNonNull(connection);
        this.connection = connection;
    }

    @Override
    public final int getLastStreamId() {
        // FrameHandler uses this value as the last stream id in the GOAWAY it sends when it exits.
        return this.connection.lastStreamId;
    }

    @Override
    public final Http2StreamSink getDataHandler(final int streamId) {
        // Looks up the stream through the connection. A stream that is no longer registered yields
        // no handler.
        return Optional.ofNullable(this.connection.getStream(streamId)).map(s -> s.getRemote()).orElse(null);
    }

    @Override
    public final Http2StreamSink getResetHandler(final int streamId) {
        return Optional.ofNullable(this.connection.getStream(streamId)).map(s -> s.getClient()).orElse(null);
    }

    @Override
    public final Http2StreamSink getHeaderHandler(final int streamId) {
        return Optional.ofNullable(this.connection.getStream(streamId)).map(s -> s.getRemote()).orElse(null);
    }

    @Override
    public final Http2StreamSink getPushHandler(final int streamId, final int promisedStreamId) {
        throw new UnsupportedOperationException();
    }
}
