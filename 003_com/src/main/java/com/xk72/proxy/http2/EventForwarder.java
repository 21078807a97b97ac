/*
 * Hands each event this stream callback receives to the handler's push-promise attribute setter.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;

/* package */ final class EventForwarder implements Http2StreamCallback {
	private Http2ProxyHandler delegate;

	/* package */ EventForwarder(Http2ProxyHandler delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void onEvent(ProxyEvent event) {
		delegate.setPushPromiseAttribute(event);
	}
}
