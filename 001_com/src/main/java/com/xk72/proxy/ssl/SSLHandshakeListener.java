/*
 * Copies what a handshake parser reports into the proxy event: the server hello's extensions, and
 * only the first fatal alert whose code is not 0. Callbacks for certificates and byte totals do
 * nothing, so only those two facts reach the event.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;

final class SSLHandshakeListener extends SSLHandshakeParser {

	private ProxyEngine owner;
	private ProxyEvent event;

	SSLHandshakeListener(ProxyEngine aOwner, ProxyEvent aEvent) {
		owner = aOwner;
		event = aEvent;
	}

	@Override
	protected final void onCertificates(List<Certificate> aCertificates) {
	}

	@Override
	protected final void onServerHello(ServerHello aServerHello) {
		event.setServerExtensions(aServerHello.getExtensions());
	}

	@Override
	protected final void onTotalBytes(long aTotalBytes) {
	}

	@Override
	public final void onAlert(byte aLevel, byte aDescription) {
		// Record the first fatal alert (level 2) that is not close_notify (0)
		if (event.getSslAlert() == 0 && aLevel == 2 && aDescription != 0) {
			event.setSslAlert(aDescription);
		}
	}

}
