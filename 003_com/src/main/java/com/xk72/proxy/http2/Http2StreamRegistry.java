/*
 * Implements StreamHandlers by looking sinks up in the session's flowControl table: data and
 * header events go to a stream's peer sink, and resets go to its stream sink. getPushHandler
 * creates and registers a handler for the promised stream before it looks up that stream's sink,
 * so the sink exists when it is fetched.
 */
package com.xk72.proxy.http2;

import java.util.Objects;

final class Http2StreamRegistry implements StreamHandlers {
    private Http2ProxyHandler session;

    Http2StreamRegistry(Http2ProxyHandler session) {
        Objects.requireNonNull(session);
        this.session = session;
    }

    @Override
    public final int getLastStreamId() {
        return session.flowControl.getLastClientStreamId();
    }

    @Override
    public final Http2StreamSink getDataHandler(int streamId) {
        return session.flowControl.getPeerSink(streamId);
    }

    @Override
    public final Http2StreamSink getResetHandler(int streamId) {
        return session.flowControl.getStreamSink(streamId);
    }

    @Override
    public final Http2StreamSink getHeaderHandler(int streamId) {
        return session.flowControl.getPeerSink(streamId);
    }

    @Override
    public final Http2StreamSink getPushHandler(int streamId, int promisedStreamId) {
        Http2StreamHandler handler = session.createPushStream(streamId, promisedStreamId);
        session.flowControl.register(handler);
        return session.flowControl.getStreamSink(promisedStreamId);
    }
}
