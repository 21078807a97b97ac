/*
 * Keeps a button's enabled state in step with a certificates table: on every table model change,
 * the button is enabled exactly when the settings panel reports removable rows in that table.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class CertificateTableButtonUpdater implements TableModelListener {
  private JButton button;
  private JTable table;

  CertificateTableButtonUpdater(ServerSSLCertificatesSettingsPanel parent, JButton button, JTable table) {
    this.button = button;
    this.table = table;
    Objects.requireNonNull(parent);
  }

  @Override
  public final void tableChanged(TableModelEvent event) {
    this.button.setEnabled(ServerSSLCertificatesSettingsPanel.hasRemovableRows(this.table));
  }
}
