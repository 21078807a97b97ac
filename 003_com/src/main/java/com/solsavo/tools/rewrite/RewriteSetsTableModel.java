/*
 * Backs the table of rewrite sets in MySettingsPanel with two columns: an editable active checkbox
 * and the set name. Rather than wrapping the caller's list, the model fills a list of its own with
 * what copy() returns for each given set, and rows added through newRow go into that list.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class RewriteSetsTableModel extends AbstractRowsTableModel<RewriteSet> {

    private static final long serialVersionUID = 1L;
    final MySettingsPanel panel;

    RewriteSetsTableModel(MySettingsPanel panel, List<RewriteSet> items) {
        // The list is presized to the input count and filled below in the same order as the input.
        super(new ArrayList<RewriteSet>(items.size()));
        this.panel = Objects.requireNonNull(panel);

        for (final RewriteSet item : items)
            this.rows.add(item.copy());
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    public RewriteSet getSetAt(int rowIndex) {
        return this.rows.get(rowIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final RewriteSet set = this.rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return set.isActive() ? Boolean.TRUE : Boolean.FALSE;
            case 1:
                return set.getName();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final RewriteSet set = this.rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Only the active checkbox is written back, since isCellEditable allows no other
                // column.
                set.setActive((Boolean) aValue);
                break;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
        }
        return null;
    }

    /**
     * @see com.solsavo.gui.lib.table.AbstractRowsTableModel#newRow()
     */
    @Override
    public RewriteSet newRow() {
        // A new set starts active under the placeholder name Untitled Set. No hosts or rules are
        // set here.
        final RewriteSet set = new RewriteSet();
        set.setActive(true);
        set.setName("Untitled Set");
        return set;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return true;
            default:
                return false;
        }
    }

}
