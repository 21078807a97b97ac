/*
 * Once typing in the watched text settles, re-runs the PEM panel's private key check; the settled
 * text itself is not used.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.lib.DebouncedTextListener;

final class PrivateKeyValidationListener extends DebouncedTextListener {
	private ImportCertificateHelper.ImportPemPanel panel;

	PrivateKeyValidationListener(ImportCertificateHelper.ImportPemPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onTextSettled(String string) {
		panel.checkPrivateKey();
	}
}
