/*
 * Imports a chosen root certificate. The entry is stored through the panel's val$certStore field,
 * and the stored copy returned by the store is wrapped in a CertificateConfiguration and set as
 * the root certificate.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateConfiguration;
import com.solsavo.ssl.CertificateStoreException;
import com.xk72.nflv.KeyEntry;

import java.io.IOException;

final class RootCertificateImportListener implements ImportCertificateHelper.CertificateSelectedListener {
	private RootSSLCertificateSettingsPanel$1 settingsPanel;

	RootCertificateImportListener(RootSSLCertificateSettingsPanel$1 settingsPanel) {
		this.settingsPanel = settingsPanel;
	}

	@Override
	public final void certificateSelected(KeyEntry selectedCertificate) {
		// A null selection does nothing.
		if (selectedCertificate != null) {
			try {
				final KeyEntry storedEntry = settingsPanel.val$certStore.storeCertificate(selectedCertificate);
				final CertificateConfiguration cfg = new CertificateConfiguration(storedEntry);
				settingsPanel.this$0.setRootCertificate(cfg);
			} catch (CertificateStoreException | IOException e) {
				CharlesContext.getInstance().error("Import Failed", e);
			}
		}
	}
}
