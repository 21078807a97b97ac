/*
 * Maps a stream id to the sink for each kind of frame FrameHandler delivers, and supplies the last
 * stream id for its closing GOAWAY.
 */
package com.xk72.proxy.http2;

interface StreamHandlers {
    Http2StreamSink getDataHandler(int streamId);

    Http2StreamSink getResetHandler(int streamId);

    Http2StreamSink getHeaderHandler(int streamId);

    Http2StreamSink getPushHandler(int streamId, int promisedStreamId);

    int getLastStreamId();
}
