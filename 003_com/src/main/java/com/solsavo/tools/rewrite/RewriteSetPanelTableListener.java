/*
 * Routes the rules table's edit and add requests to the panel's rule editor. Edits pass the
 * existing rule and its row index.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.lib.table.EditableRowTable;
import com.solsavo.gui.lib.table.NewRowHandler;

import java.util.Objects;

final class RewriteSetPanelTableListener implements NewRowHandler {

    private RewriteSetPanel panel;

    RewriteSetPanelTableListener(RewriteSetPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void editRow(int row, EditableRowTable table) {
        panel.editRule(panel.rulesTableModel.getRuleAt(row), row);
    }

    @Override
    public final void addRow(Object value, EditableRowTable table) {
        RewriteRule rule = (RewriteRule) value;
        // Row -1 marks a rule that is not yet in the table.
        panel.editRule(rule, -1);
    }

}
