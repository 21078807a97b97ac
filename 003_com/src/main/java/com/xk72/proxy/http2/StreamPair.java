/*
 * Holds the client-side and remote-side sinks registered for one stream id.
 */
package com.xk72.proxy.http2;

import lombok.Getter;

@Getter
final class StreamPair {

    private final Http2StreamSink client;
    private final Http2StreamSink remote;

    StreamPair(Http2StreamSink client, Http2StreamSink remote) {
        this.client = client;
        this.remote = remote;
    }

}
