/*
 * Stream registry for the connection runner. Pipe lookups go through findStream, and the last
 * stream id is read straight from the connection's volatile field. An id missing from the map
 * makes findStream return null, so these lookups then throw NullPointerException.
 */
package com.solsavo.repeat;

import com.xk72.proxy.http2.Http2Pipe;
import com.xk72.proxy.http2.Http2StreamRegistry;

final class Http2WindowSource implements Http2StreamRegistry {

    private Http2ClientConnection connection;

    Http2WindowSource(Http2ClientConnection connection) {
        this.connection = connection;
    }

    @Override public final int getLastStreamId() {
        return connection.lastStreamId;
    }

    @Override public final Http2Pipe getResponsePipe(int streamId) {
        return connection.findStream(streamId).getResponse();
    }

    @Override public final Http2Pipe getRequestPipe(int streamId) {
        return connection.findStream(streamId).getRequest();
    }

    /**
     * Resolves to the same response pipe as getResponsePipe.
     */
    @Override public final Http2Pipe getStreamPipe(int streamId) {
        return connection.findStream(streamId).getResponse();
    }

    @Override public final Http2Pipe getChildPipe(int parent, int streamId) {
        // Child streams are not supported.
        throw new UnsupportedOperationException();
    }
}
