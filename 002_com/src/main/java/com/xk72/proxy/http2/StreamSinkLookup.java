/*
 * Finds a stream's sink by request, response, push or source-stream relation.
 */
package com.xk72.proxy.http2;

interface StreamSinkLookup {
    StreamSink getRequest(int streamId);

    StreamSink getResponse(int streamId);

    StreamSink getPush(int streamId);

    StreamSink getStream(int streamId, int sourceStreamId);
}
