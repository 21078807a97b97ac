/*
 * Table model over a set's rewrite rules with three columns: an editable active checkbox, the
 * rule's type name and its action name. Rows are backed by the list given to the constructor, and
 * newRow supplies rules that start active and match requests.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

class RewriteRulesTableModel extends AbstractRowsTableModel<RewriteRule> {
    final RewriteSetPanel owner;

    RewriteRulesTableModel(@NonNull RewriteSetPanel owner, List<RewriteRule> rows) {
        super(rows);
        this.owner = owner;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    public RewriteRule getRuleAt(int rowIndex) {
        return this.rows.get(rowIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        RewriteRule rule = this.rows.get(rowIndex);
        // Column 0 maps to the active flag, 1 to the type name and 2 to the action name; any other
        // index yields null.
        switch (columnIndex) {
            case 0:
                if (rule.isActive()) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            case 1:
                return rule.getTypeName();
            case 2:
                return rule.getActionName();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        RewriteRule rule = this.rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Only column 0 is written back, which matches isCellEditable. The cast relies on
                // the Boolean that the checkbox editor produces for this column.
                rule.setActive((Boolean) value);
                break;
        }
    }

    @Override
    public String getColumnName(int column) {
        // Column 0 falls through to null, so the checkbox column has no header text.
        switch (column) {
            case 1:
                return "Type";
            case 2:
                return "Action";
        }
        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            // Declaring Boolean for column 0 makes JTable render and edit that column as a
            // checkbox.
            case 0:
                return Boolean.class;

            case 1:
                return String.class;

            case 2:
                return String.class;
        }

        return null;
    }

    @Override
    public RewriteRule newRow() {
        RewriteRule row = new RewriteRule();
        // A new rule starts active and set to match requests. All its other fields keep
        // RewriteRule's defaults.
        row.setActive(true);
        row.setMatchRequest(true);

        return row;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return true;
        }
        return false;
    }
}
