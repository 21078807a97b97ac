/*
 * Focuses the server certificate table and selects newly inserted rows, so an entry just added is
 * highlighted.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class TableRowSelectListener implements TableModelListener {

    private JTable table;

    TableRowSelectListener(ServerSSLCertificatesSettingsPanel in, JTable field) {
        this.table = field;
        Objects.requireNonNull(in);
    }

    @Override
    public final void tableChanged(TableModelEvent e) {
        // Only inserts react; updates and deletes leave the selection alone. Inserting rows 3 to 4
        // selects exactly rows 3 and 4.
        if (e.getType() == TableModelEvent.INSERT) {
            table.requestFocusInWindow();
            table.getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getLastRow());
        }
    }
}
