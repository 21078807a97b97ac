/*
 * Destination for one stream's traffic: headers, frames, opening, flushing and reset by error
 * code.
 */
package com.xk72.proxy.http2;

interface StreamSink {
    void writeHeaders(Http2Fields fields, boolean endsStream);

    void openStream(int streamId, Http2Endpoint.EndpointType type);

    void flush();

    void writeFrame(Frame frame);

    void resetStream(int errorCode);
}
