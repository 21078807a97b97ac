/*
 * Holds the request and response sinks of one stream on a pooled connection.
 */
package com.xk72.proxy.http2;

import lombok.Getter;

@Getter
final class StreamPair {
    private final StreamSink request;
    private final StreamSink response;

    StreamPair(StreamSink request, StreamSink response) {
        this.request = request;
        this.response = response;
    }
}
