/*
 * Ties one stream's handler to its request and response sinks as a single stream-registry entry.
 */
package com.xk72.proxy.http2;

import lombok.Getter;

@Getter
final class StreamEntry {
    private final StreamHandler handler;
    private final StreamSink request;
    private final StreamSink response;

    StreamEntry(StreamHandler handler, StreamSink request, StreamSink response) {
        this.handler = handler;
        this.request = request;
        this.response = response;
    }
}
