/*
 * Refreshes the root certificate panel whenever a component this adapter listens to is shown. It
 * passes in what the SSL configuration's passwordStore returns at that moment, not a value
 * captured at construction.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.SSLConfiguration;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class RootCertificateShownListener extends ComponentAdapter {
	private SSLConfiguration sslConfiguration;
	private RootSSLCertificateSettingsPanel panel;

	RootCertificateShownListener(RootSSLCertificateSettingsPanel panel, SSLConfiguration sslConfiguration) {
		this.panel = panel;
		this.sslConfiguration = sslConfiguration;
	}

	@Override
	public final void componentShown(ComponentEvent componentEvent) {
		this.panel.setRootCertificate(this.sslConfiguration.passwordStore());
	}
}
