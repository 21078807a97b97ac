/*
 * Turns a double-click on a table cell into a call to the owning helper's row handler, passing the
 * row's model index and the model. Clicks outside any row or column are ignored.
 */
package com.solsavo.gui.helper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JTable;

final class RowDoubleClickListener extends MouseAdapter {

    private TablePanelHelper owner;

    RowDoubleClickListener(TablePanelHelper tablePanelHelper) {
        this.owner = Objects.requireNonNull(tablePanelHelper);
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
        if (e.getClickCount() > 1) {
            JTable tbl = owner.table;
            int row = tbl.rowAtPoint(e.getPoint());
            int column = tbl.columnAtPoint(e.getPoint());
            if (row != -1 && column != -1) {
                // The view row is converted because sorting or filtering can make it differ from
                // the model row the handler expects.
                int rowInModel = tbl.convertRowIndexToModel(row);
                owner.rowCreator.handleRowDoubleClick(rowInModel, owner.model);
            }
        }
    }

}
