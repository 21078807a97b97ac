/*
 * Writes an edited rule into the set panel's rules table when a change event fires. A row of -1
 * appends the rule as a new row; any other value replaces the rule at that row.
 */
package com.solsavo.tools.rewrite;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RulesTableUpdater implements ChangeListener {
  private int row;
  private RewriteRule rule;
  private RewriteSetPanel panel;

  RulesTableUpdater(RewriteSetPanel panel, int row, RewriteRule rule) {
    this.panel = panel;
    this.row = row;
    this.rule = rule;
  }

  @Override
  public final void stateChanged(ChangeEvent event) {
    if (row == -1) {
      panel.rulesTableModel.addRow(rule);
    } else {
      panel.rulesTableModel.setRowAt(row, rule);
    }
  }
}
