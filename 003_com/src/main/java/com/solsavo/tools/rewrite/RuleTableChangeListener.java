/*
 * Writes a rule into the set panel's rules table when a change event fires. A row index of -1
 * appends the rule as a new row, and any other index replaces the row at that position.
 */
package com.solsavo.tools.rewrite;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RuleTableChangeListener implements ChangeListener {
    private RewriteRule rule;
    private RewriteSetPanel panel;
    private int rowIndex;

    RuleTableChangeListener(RewriteSetPanel RewriteSetPanel, int rowIndex, RewriteRule rule) {
        this.rowIndex = rowIndex;
        this.rule = rule;

        Objects.requireNonNull(RewriteSetPanel);

        this.panel = RewriteSetPanel;
    }

    /**
     * The same rule object is written on each event, so with index -1 every event appends another
     * row.
     */
    public final void stateChanged(ChangeEvent e) {
        if (this.rowIndex == -1) {
            this.panel.rulesTableModel.addRow(this.rule);
        } else {
            this.panel.rulesTableModel.setRowAt(this.rowIndex, this.rule);
        }

    }
}
