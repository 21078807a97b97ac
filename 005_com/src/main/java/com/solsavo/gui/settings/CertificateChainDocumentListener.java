package com.solsavo.gui.settings;

import com.solsavo.gui.lib.DebouncedDocumentListener;
import com.solsavo.ssl.PemUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;

/**
 * Reads the PEM certificates typed into the import panel, checks the chain and then the private key
 * against it again.
 */
final class CertificateChainDocumentListener extends DebouncedDocumentListener {

	private final ImportCertificateHelper.ImportPemPanel panel;

	CertificateChainDocumentListener(ImportCertificateHelper.ImportPemPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onTextChanged(String text) {
		Certificate[] certificates;
		try {
			certificates = text.isBlank() ? null : PemUtils.readCertificates(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			certificates = null;
		}
		panel.validateCertChain(certificates);
		panel.checkPrivateKey();
	}
}
