/*
 * Enables the given button only while the table has a selected row. Events flagged as still
 * adjusting are ignored, so the check runs once the selection settles, and no selection (row -1)
 * disables it.
 */
package com.solsavo.tools.rewrite;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class RuleSelectionListener implements ListSelectionListener {
  private JButton button;
  private JTable table;
  private RewriteTool.MySettingsPanel panel;

  RuleSelectionListener(RewriteTool.MySettingsPanel settingsPanel, JButton button, JTable table) {
    panel = settingsPanel;
    this.button = button;
    this.table = table;
  }

  @Override
  public final void valueChanged(ListSelectionEvent event) {
    if (!event.getValueIsAdjusting()) {
      button.setEnabled(table.getSelectedRow() != -1);
    }
  }
}
