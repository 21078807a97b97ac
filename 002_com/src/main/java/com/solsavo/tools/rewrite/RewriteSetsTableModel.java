/*
 * Table model for the list of rewrite sets, with an editable active checkbox and the set's name.
 * Its rows are copies made by RewriteSet.copy, so changes to them do not touch the set objects in
 * the list given to the constructor.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

class RewriteSetsTableModel extends AbstractRowsTableModel<RewriteSet> {
    private static final long serialVersionUID = 1L;
    final MySettingsPanel owner;

    RewriteSetsTableModel(MySettingsPanel owner, List<RewriteSet> rewriteSets) {
        // The new list is only presized to the source count; it starts empty and is filled below.
        super(new ArrayList<>(rewriteSets.size()));
        this.owner = owner;

        for (RewriteSet rewriteSet : rewriteSets) {
            this.rows.add(rewriteSet.copy());
        }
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
        RewriteSet set = this.rows.get(rowIndex);
        // Column 0 maps to the active flag and 1 to the name; any other index yields null.
        switch (columnIndex) {
            case 0:
                if (set.isActive()) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            case 1:
                return set.getName();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        RewriteSet set = this.rows.get(rowIndex);
        switch (columnIndex) {
            // Only column 0 is written back, which matches isCellEditable; the cast relies on the
            // checkbox editor's Boolean value.
            case 0:
                set.setActive((Boolean) value);
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Boolean.class;

            case 1:
                return String.class;
        }

        return null;
    }

    @Override
    public RewriteSet newRow() {
        // A new set is active and named "Untitled Set", and keeps RewriteSet's field defaults: a
        // new host list and an empty rule list.
        RewriteSet row = new RewriteSet();
        row.setActive(true);
        row.setName("Untitled Set");

        return row;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the active flag is edited in the table; the name is set through RewriteSetPanel's
        // save.
        if (columnIndex == 0) {
            return true;
        }
        return false;
    }
}
