/*
 * Reloads the server certificates table model whenever a component this adapter listens to is
 * shown, so the table shows current data each time.
 */
package com.solsavo.gui.settings;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ServerCertificatesShownListener extends ComponentAdapter {
	private ServerSSLCertificatesSettingsPanel panel;

	ServerCertificatesShownListener(ServerSSLCertificatesSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void componentShown(ComponentEvent e) {
		panel.tableModel.reload();
	}
}
