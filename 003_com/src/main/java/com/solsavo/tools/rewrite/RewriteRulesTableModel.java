/*
 * Backs the rules table of a rewrite set editor with one row per RewriteRule and three columns: an
 * editable enabled checkbox, the rule's type name and its description. Only the enabled flag is
 * written back through the table, and newRow supplies the starting rule for an added row.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

class RewriteRulesTableModel extends AbstractRowsTableModel<RewriteRule> {

    final RewriteSetPanel panel;

    RewriteRulesTableModel(@NonNull RewriteSetPanel panel, List<RewriteRule> items) {
        super(items);
        // A null panel fails here at construction rather than at some later use.
        this.panel = Objects.requireNonNull(panel);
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
        final RewriteRule rule = this.rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Returns the Boolean constants to match the Boolean.class declared for column 0,
                // which is what makes the table draw a checkbox.
                return rule.getEnabled() ? Boolean.TRUE : Boolean.FALSE;
            case 1:
                return rule.getTypeName();
            case 2:
                return rule.describe();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final RewriteRule rule = this.rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Only the checkbox column is written back. Values for other columns are dropped,
                // in line with isCellEditable.
                rule.setEnabled((Boolean) aValue);
                break;
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 1:
                return "Type";
            case 2:
                return "Action";
        }
        // Column 0, the checkbox, gets no header text.
        return null;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
        }
        return null;
    }

    /**
     * @see com.solsavo.gui.lib.table.AbstractRowsTableModel#newRow()
     */
    @Override
    public RewriteRule newRow() {
        // A new rule starts enabled and applied to requests. Every other field keeps RewriteRule's
        // defaults.
        final RewriteRule rule = new RewriteRule();
        rule.setEnabled(true);
        rule.setRequest(true);
        return rule;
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
