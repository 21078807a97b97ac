package com.xk72.proxy.http2;

import java.util.Objects;

/**
 * Routes the frames read from the client: a HEADERS frame on a new stream opens the stream (or is
 * refused at the server's concurrency cap), and later frames go to the stream's handler.
 */
final class Http2ClientSink implements StreamHandlers {
    private final Http2ProxyHandler session;

    Http2ClientSink(Http2ProxyHandler session) {
        this.session = Objects.requireNonNull(session);
    }

    @Override
    public final int getLastStreamId() {
        return session.flowControl.getLastServerStreamId();
    }

    @Override
    public final Http2StreamSink getDataHandler(int streamId) {
        return session.flowControl.getStreamSink(streamId);
    }

    @Override
    public final Http2StreamSink getResetHandler(int streamId) {
        return session.flowControl.getPeerSink(streamId);
    }

    @Override
    public final Http2StreamSink getHeaderHandler(int streamId) {
        final Http2StreamSink existing = session.flowControl.getStreamSink(streamId);
        if (existing != null) {
            // trailers on a stream already open
            return existing;
        }
        if (session.canOpenStream()) {
            session.refuseStream(streamId);
            return null;
        }
        session.flowControl.register(session.createStream(streamId));
        return session.flowControl.getStreamSink(streamId);
    }

    /**
     * Clients do not push streams.
     */
    @Override
    public final Http2StreamSink getPushHandler(int streamId, int promisedStreamId) {
        return null;
    }
}
