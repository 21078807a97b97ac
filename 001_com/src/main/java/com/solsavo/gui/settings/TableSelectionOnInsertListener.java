/*
 * After rows are inserted into the table's model, moves focus to the table and selects the
 * inserted range.
 */
package com.solsavo.gui.settings;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class TableSelectionOnInsertListener implements TableModelListener {
	private JTable table;
	private ServerSSLCertificatesSettingsPanel panel;

	TableSelectionOnInsertListener(ServerSSLCertificatesSettingsPanel panel, JTable table) {
		this.panel = panel;
		this.table = table;
	}

	@Override
	public final void tableChanged(TableModelEvent e) {
		if (e.getType() == TableModelEvent.INSERT) {
			table.requestFocusInWindow();
			// The first and last row come from the event; for example, inserting rows 3 to 4
			// selects exactly those two rows.
			table.getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getLastRow());
		}
	}
}
