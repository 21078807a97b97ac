/*
 * Passes each proxy event it receives straight to the handler's recordPushPromiseDisabled; the
 * handler must be non-null.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class ProxyEventForwarder implements EventSink {

	private Http2ProxyHandler session;

	ProxyEventForwarder(Http2ProxyHandler session) {
		super();
		this.session = Objects.requireNonNull(session);
	}

	@Override
	public final void onEvent(ProxyEvent event) {
		session.recordPushPromiseDisabled(event);
	}
}
