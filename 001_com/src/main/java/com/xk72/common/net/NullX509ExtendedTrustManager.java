/*
 * Every check method has an empty body and so never throws, which lets every client or server
 * chain pass, with or without a socket or engine. getAcceptedIssuers returns one shared empty
 * array, so the manager advertises no issuers.
 */
package com.xk72.common.net;

import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * A trust manager that accepts every certificate chain, for connections whose certificates are
 * checked elsewhere or not at all.
 */
public final class NullX509ExtendedTrustManager extends X509ExtendedTrustManager {

	/**
	 * Shared across calls, since an empty array has no elements to change.
	 */
	private static final X509Certificate[] NO_ISSUERS = new X509Certificate[0];

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return NO_ISSUERS;
	}
}
