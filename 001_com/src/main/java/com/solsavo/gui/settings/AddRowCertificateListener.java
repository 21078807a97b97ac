package com.solsavo.gui.settings;

import com.xk72.nflv.KeyEntry;

final class AddRowCertificateListener implements ImportCertificateHelper$CertificateSelectedListener {
	private ServerSSLCertificatesSettingsPanel$6 owner;

	AddRowCertificateListener(ServerSSLCertificatesSettingsPanel$6 owner) {
		this.owner = owner;
	}

	@Override
	public final void certificateSelected(KeyEntry certificate) {
		// addRow returns a negative index when no row was added. Focus moves to the table only on
		// success.
		if (owner.val$rowsTableModel.addRow(certificate) >= 0) {
			owner.val$table.requestFocusInWindow();
		}

	}
}
