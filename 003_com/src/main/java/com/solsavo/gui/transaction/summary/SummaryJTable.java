/*
 * Transaction summary table that installs a FilteredTableHolder as its row sorter over the given
 * model. It sizes columns to their content whenever it lays them out, and it shows a tooltip only
 * over cells whose model value is a TransactionRecord.
 */
package com.solsavo.gui.transaction.summary;

import com.solsavo.gui.lib.table.FilteredTableHolder;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

public class SummaryJTable extends MemoryJTable {
    public SummaryJTable(TableModel tableModel, String columnStatesStoreKey) {
        super(tableModel, columnStatesStoreKey);
        setRowSorter(new FilteredTableHolder<>(tableModel, 3));
    }

    @Override
    protected void layoutColumns() {
        TableUtils.autoSizeColumns(this);
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        Point point = event.getPoint();
        int row = rowAtPoint(point);
        // Points below the last row give -1, so no tooltip is shown there.
        if (row < 0) return null;
        // The view column is converted to a model index because columns can be reordered. The
        // model value's toString becomes the tooltip text.
        int column = convertColumnIndexToModel(columnAtPoint(point));
        Object value = getModel().getValueAt(row, column);
        if (value instanceof TransactionRecord) {
            return value.toString();
        }
        return null;
    }
}
