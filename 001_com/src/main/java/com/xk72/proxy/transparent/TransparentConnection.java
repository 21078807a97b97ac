/*
 * Handles a transparently proxied request, whose request line carries only a path. It rebuilds an
 * absolute URL from the Host header before the usual handling runs.
 */
package com.xk72.proxy.transparent;

import com.xk72.proxy.Connection$Route;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ssl.AbstractProxyHandler;

public final class TransparentConnection extends AbstractProxyHandler {

	private TransparentProxyServer server;

	public TransparentConnection(TransparentProxyServer aServer, Connection$Route aRoute) {
		super(aServer, aRoute);

		server = aServer;
	}

	@Override
	protected final void handleRequestUrl(ProxyEvent aEvent, String aPath) throws ProxyException {
		super.handleRequestUrl(aEvent, "http://" + aEvent.getRequestHeader().getHost() + aPath);
	}

}
