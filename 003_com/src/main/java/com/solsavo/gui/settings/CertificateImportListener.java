package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.CertificateConfiguration;
import com.solsavo.ssl.CertificateStore;
import com.solsavo.ssl.CertificateStoreException;
import com.xk72.keystore.KeyEntry;

import java.io.IOException;

/**
 * A {@link ImportCertificateHelper.CertificateSelectedListener} which adds the selected certificate to the given
 * {@link CertificateStore} and passes a new {@link CertificateConfiguration} for the added certificate to the owning
 * {@link RootSSLCertificateSettingsPanel}.
 */
final class CertificateImportListener implements ImportCertificateHelper.CertificateSelectedListener {

	private CertificateStore cs;
	private RootSSLCertificateSettingsPanel.ImportP12Action panel;

	/**
	 * Creates a new instance of this listener.
	 *
	 * @param panel the owner for which to add the imported certificate
	 * @param cs the store to which the certificate will be added
	 */
	CertificateImportListener(RootSSLCertificateSettingsPanel.ImportP12Action panel, CertificateStore cs) {
		super();
		this.cs = cs;
		this.panel = panel;
	}

	@Override
	public final void certificateSelected(final KeyEntry entry) {
		// A null entry means nothing was chosen and is silently ignored.
		if (entry != null) {
			try {
				final KeyEntry addedCert = cs.addClientCertificate(entry);
				// Built from the entry the store returns, not the selected one. If adding fails,
				// the panel is left unchanged and the error is reported.
				final CertificateConfiguration cc = new CertificateConfiguration(addedCert);
				panel.outer.setRootCertificate(cc);
			} catch (final CertificateStoreException | IOException e) {
				CharlesContext.getInstance().error("Import Failed", e);
			}
		}
	}

}
