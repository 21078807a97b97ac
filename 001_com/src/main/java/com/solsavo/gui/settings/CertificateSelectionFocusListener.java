package com.solsavo.gui.settings;

import com.xk72.keystore.KeyEntry;

import javax.swing.JTable;

/**
 * Adds an imported certificate to the certificates table and moves the focus to the table.
 */
final class CertificateSelectionFocusListener implements ImportCertificateHelper.CertificateSelectedListener {
	private final ImportCertificateHelper.CertificatesTableModel rowsTableModel;
	private final JTable table;

	CertificateSelectionFocusListener(ImportCertificateHelper.CertificatesTableModel rowsTableModel, JTable table) {
		this.rowsTableModel = rowsTableModel;
		this.table = table;
	}

	@Override
	public final void certificateSelected(KeyEntry certificate) {
		// addRow returns a negative index when no row was added; focus moves to the table only on
		// success.
		if (rowsTableModel.addRow(certificate) >= 0) {
			table.requestFocusInWindow();
		}
	}
}
