/*
 * A table-backed ComponentViewer that turns a search hit, given as character offsets, into a cell
 * selection. bindSearch walks every cell, row by row and left to right. It treats the table as one
 * string of cell texts joined by two-character gaps and selects each cell the hit's range touches.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.NonNull;

class TableFindViewer extends ComponentViewer
{
    private final @NonNull JTable table;

    TableFindViewer(@NonNull TransactionRecord tx, TransactionSide side, @NonNull JTable table)
    {
        super(tx, side, table);

        this.table = table;
    }

    @Override
    public final void bindSearch(@NonNull final SearchHit hit)
    {
        table.requestFocusInWindow();

        int offset = 0;

        final TableModel tableModel = table.getModel();

        boolean firstMatch = true;

        for (int row = 0; row < tableModel.getRowCount(); row++)
        {
            for (int col = 0; col < tableModel.getColumnCount(); col++)
            {
                final Object v = tableModel.getValueAt(row, col);
                // A null cell counts as zero length.
                final int nextOffset = offset + (v == null ? 0 : v.toString().length());
                // The first cell whose text ends after the hit start starts a new selection, and
                // each later cell starting at or before the hit end extends it. For example, cells
                // "ab", "cde" and "f" start at 0, 4 and 9, so a hit from 5 to 6 selects only the
                // second cell.
                if ((firstMatch && nextOffset > hit.getStart()) || (!firstMatch && offset <= hit.getEnd()))
                {
                    table.changeSelection(row, col, false, !firstMatch);
                    firstMatch = false;
                }
                offset = nextOffset;

                // The gap is added only once the offset has moved past zero, so leading null or
                // empty cells add no gap.
                if (offset > 0)
                {
                    offset += 2;
                }
            }
        }

        return;
    }
}
