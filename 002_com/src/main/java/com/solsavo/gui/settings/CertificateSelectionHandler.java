/*
 * When a certificate is picked, adds it as a row to the certificates table model and moves
 * keyboard focus to the table, but only when addRow reports a row index.
 */
package com.solsavo.gui.settings;

import com.xk72.cert.CertificateInfo;

import java.util.Objects;

import javax.swing.JTable;

final class CertificateSelectionHandler implements ImportCertificateHelper.CertificateSelectedListener {
  private ImportCertificateHelper.CertificatesTableModel model;
  private JTable table;

  CertificateSelectionHandler(CertificatePanelListener parent, ImportCertificateHelper.CertificatesTableModel model, JTable table) {
    this.model = model;
    this.table = table;
    Objects.requireNonNull(parent);
  }

  @Override
  public final void certificateSelected(CertificateInfo certificate) {
    // Focus moves only for a non-negative index; any negative result leaves focus where it is.
    if (this.model.addRow(certificate) >= 0) {
      this.table.requestFocusInWindow();
    }

  }
}
