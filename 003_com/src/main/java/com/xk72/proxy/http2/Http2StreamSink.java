/*
 * Callbacks for events on one HTTP/2 stream: headers, data frames, window updates, a reset, and a
 * close by the peer; only onReset may throw IOException.
 */
package com.xk72.proxy.http2;

import java.io.IOException;

interface Http2StreamSink {
    void onHeaders(Http2Fields fields, boolean endStream);

    void onReset(int errorCode, Http2Endpoint.EndpointType endpointType) throws IOException;

    void onPeerClose(int errorCode, Http2Endpoint.EndpointType endpointType);

    void onFrame(Frame frame);

    void onWindowUpdate(int increment);
}
