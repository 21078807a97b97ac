/*
 * Receives SSL handshake events through BodyContent callbacks and copies alerts, server
 * certificates and negotiated parameters onto the Transaction given at construction.
 */
package com.xk72.charles.model;

import com.xk72.proxy.ssl.BodyContent;
import com.xk72.proxy.ssl.SslParameters;

import java.security.cert.Certificate;
import java.util.List;

final class TransactionSslListener extends BodyContent {

	private Transaction transaction;

	TransactionSslListener(final Transaction transaction) {
		this.transaction = transaction;
	}

	@Override
	public final void onAlert(final byte level, final byte desc) {
		// report all negative ALERTs
		if (level == 2 && desc != 0) {
			this.transaction.setSslAlert(desc);
		}
	}

	@Override
	protected final void onServerCertificates(final List<Certificate> serverCertificates) {
		this.transaction.setServerCertificates(serverCertificates);
	}

	@Override
	protected final void onSslParams(final SslParameters sslParams) {
		// The negotiated version is stored by its name rather than as an object.
		this.transaction.setSslProtocol(sslParams.negotiatedVersion().getName());
		this.transaction.setSslSessionID(sslParams.getSessionId());
		this.transaction.setCipherSuite(sslParams.getCipherSuite());
		this.transaction.setAlpnProtocol(sslParams.getAlpnProtocol());
		this.transaction.setServerExtensions(sslParams.getExtensions());
	}
}
