/*
 * JTable that sizes its columns to their content and draws every cell through a highlight wrapper,
 * keeping one wrapper for each underlying renderer.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.session.tables.HighlightTableCellRendererWrapper;
import com.solsavo.gui.utils.TableUtils;

import java.util.WeakHashMap;

import javax.swing.RowSorter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class HighlightingNavigatorTable extends MemoryJTable {
    private WeakHashMap<TableCellRenderer,HighlightTableCellRendererWrapper> wrapped = new WeakHashMap<TableCellRenderer,HighlightTableCellRendererWrapper>();
    final NavigatorJTable owner;

    HighlightingNavigatorTable(NavigatorJTable owner, TableModel tableModel, RowSorter sorter, String key) {
        this.owner = owner;
        super(tableModel, sorter, key);
    }

    @Override
    protected void layoutColumns() {
        TableUtils.autoSizeColumns(this);
    }

    /**
     * A point also counts as inside when the parent contains it. The point is handed to the parent
     * unchanged, in this table's own coordinates.
     */
    @Override
    public boolean contains(int x, int y) {
        if (super.contains(x, y)) {
            return true;
        }

        if (getParent() != null && getParent().contains(x, y)) {
            return true;
        }

        return false;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        final TableCellRenderer wrappee = super.getCellRenderer(row, column);
        // Weak keys let a wrapper go once nothing else holds its renderer. Asking again for the
        // same renderer returns the same wrapper.
        return wrapped.computeIfAbsent(wrappee, w -> new HighlightTableCellRendererWrapper(w));
    }
}
