/*
 * Forwards a certificate chosen in the import helper to the settings panel reached through the
 * form panel's this$0 field, which adds it with addCertificate.
 */
package com.solsavo.gui.settings;

import com.xk72.nflv.KeyEntry;

final class ClientCertificateSelectedListener implements ImportCertificateHelper.CertificateSelectedListener {
	private ClientSSLCertificatesSettingsPanel$MyFormPanel$1 panel;

	ClientCertificateSelectedListener(ClientSSLCertificatesSettingsPanel$MyFormPanel$1 panel) {
		this.panel = panel;
	}

	@Override
	public final void certificateSelected(KeyEntry selectedCertificate) {
		panel.this$0.addCertificate(selectedCertificate);
	}
}
