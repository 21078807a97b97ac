/*
 * Event sink that passes every ProxyEvent to the non-null Http2ProxyHandler's
 * recordPushPromiseDisabled method.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class EventForwarder implements EventSink {
    private Http2ProxyHandler sink;

    EventForwarder(Http2ProxyHandler sink) {
        this.sink = Objects.requireNonNull(sink);
    }

    @Override
    public final void onEvent(ProxyEvent event) {
        sink.recordPushPromiseDisabled(event);
    }
}
