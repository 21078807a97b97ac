/*
 * Forwards rule table row callbacks to the set panel's editRule. A row index is resolved through
 * the panel's table model and passed along with that index, while a row object is cast to a rule
 * and passed with -1.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.lib.table.RowCallback;
import com.solsavo.gui.lib.table.RowsTableModel;

final class RuleTableListener implements RowCallback {
    private RewriteSetPanel setPanel;

    RuleTableListener(final RewriteSetPanel panel) {
        this.setPanel = panel;
    }


    @Override
    public final void onRowAt(int row, RowsTableModel model) {
        final var rule = setPanel.rulesTableModel.getRuleAt(row);
        setPanel.editRule(rule, row);
    }

    @Override
    public final void onRow(Object rowObject, RowsTableModel model) {
        final var rule = (RewriteRule) rowObject;
        setPanel.editRule(rule, -1);
    }


}
