/*
 * Pushes an edited rule into the set panel's rules table when its change event fires. A row index
 * of -1 marks a new rule, which is appended. Any other index overwrites that existing row with the
 * rule.
 */
package com.solsavo.tools.rewrite;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RulesRowListener implements ChangeListener {
    private int rowIndex;
    private RewriteRule rule;
    private RewriteSetPanel panel;

    RulesRowListener(RewriteSetPanel panel, int rowIndex, RewriteRule rule) {
        this.rowIndex = rowIndex;
        this.rule = rule;
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // For example, rowIndex 3 replaces the fourth row's rule in place, while -1 adds a row at
        // the end.
        if (rowIndex == -1) {
            this.panel.rulesTableModel.addRow(rule);
        } else {
            this.panel.rulesTableModel.setRowAt(rowIndex, this.rule);
        }
    }
}
