package com.solsavo.ssl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Sets the root certificate up again when the configured custom root certificate changes.
 */
final class SslRootCertificateListener implements PropertyChangeListener {
	private final SslManager sslManager;

	SslRootCertificateListener(final SslManager sslManager) {
		this.sslManager = Objects.requireNonNull(sslManager);
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent event) {
		sslManager.initRootCertificate(sslManager.getCertificateStore().getState());
	}
}
