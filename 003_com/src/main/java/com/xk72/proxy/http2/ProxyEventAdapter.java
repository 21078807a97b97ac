/*
 * Passes every proxy event it receives to the session's setPushPromiseAttribute, rejecting a null
 * session at construction.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class ProxyEventAdapter implements Http2StreamCallback {
    private Http2ProxyHandler session;

    ProxyEventAdapter(Http2ProxyHandler session) {
        Objects.requireNonNull(session);
        this.session = session;
    }

    @Override
    public final void onEvent(ProxyEvent event) {
        session.setPushPromiseAttribute(event);
    }
}
