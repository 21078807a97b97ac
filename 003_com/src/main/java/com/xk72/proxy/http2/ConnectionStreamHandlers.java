package com.xk72.proxy.http2;

import java.util.Objects;

/**
 * Routes the frames read from the server of a pooled connection to the streams opened on it.
 */
final class ConnectionStreamHandlers implements StreamHandlers {
    private final PooledHttp2Connection connection;

    ConnectionStreamHandlers(PooledHttp2Connection connection) {
        this.connection = Objects.requireNonNull(connection);
    }

    @Override
    public final Http2StreamSink getDataHandler(int streamId) {
        final StreamPair pair = connection.getStream(streamId);
        return pair == null ? null : pair.getRemote();
    }

    @Override
    public final Http2StreamSink getResetHandler(int streamId) {
        final StreamPair pair = connection.getStream(streamId);
        return pair == null ? null : pair.getClient();
    }

    @Override
    public final Http2StreamSink getHeaderHandler(int streamId) {
        return getDataHandler(streamId);
    }

    /**
     * Push is disabled in the settings sent to the server.
     */
    @Override
    public final Http2StreamSink getPushHandler(int streamId, int promisedStreamId) {
        return null;
    }

    @Override
    public final int getLastStreamId() {
        return connection.lastStreamId;
    }
}
