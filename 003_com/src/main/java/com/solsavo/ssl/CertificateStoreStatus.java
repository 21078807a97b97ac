package com.solsavo.ssl;

import com.solsavo.ssl.CertificateStore.CertificateStoreState;

import java.util.Objects;

/**
 * Follows the secure store: the root certificate is set up for each state (a custom root kept in
 * the store can only be read while it is unlocked), and the imported server certificates are
 * installed once the store is unlocked.
 */
final class CertificateStoreStatus implements CertificateStoreListener {
	private final SslManager sslManager;

	CertificateStoreStatus(final SslManager sslManager) {
		this.sslManager = Objects.requireNonNull(sslManager);
	}

	@Override
	public final void onStateChanged(final CertificateStoreState state) {
		sslManager.initRootCertificate(state);
		if (state == CertificateStoreState.UNLOCKED) {
			sslManager.installImportedCertificates();
		}
	}
}
