/*
 * Request handler for the transparent proxy that makes request URLs absolute using the request's
 * Host header.
 */
package com.xk72.proxy.transparent;

import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;

public final class TransparentHandler extends SSLHttpProxyHandler {

	private TransparentProxyServer	server4;

	public TransparentHandler(TransparentProxyServer server, Route type) {
		super(server, type);
		this.server4 = server;
	}

	@Override
	protected final void setRequestUrl(ProxyEvent event, String location) throws ProxyException {
		super.setRequestUrl(event, "http://" + event.getRequestHeader().getHost() + location);
	}

}
