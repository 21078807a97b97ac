/*
 * When the selection in the sets table settles on a row, builds a new RewriteSetPanel for that set
 * and shows it as the settings panel's detail. Clearing the selection, which gives row -1, leaves
 * the current detail panel in place.
 */
package com.solsavo.tools.rewrite;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.solsavo.gui.helper.TableHelper;

final class RewriteSetSelectionListener implements ListSelectionListener {
    private TableHelper tableHelper;
    private MySettingsPanel settingsPanel;

    RewriteSetSelectionListener(MySettingsPanel settingsPanel, TableHelper tableHelper) {
        this.tableHelper = tableHelper;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // Ignoring adjusting events means one panel is built per settled selection rather than one
        // per intermediate step.
        if (!e.getValueIsAdjusting()) {
            int selectedRow = ((JTable) this.tableHelper.getTable()).getSelectedRow();
            if (selectedRow == -1) {
                return;
            }

            RewriteSet set = settingsPanel.setsTableModel.getSetAt(selectedRow);
            settingsPanel.showDetailPanel(new RewriteSetPanel(set));
        }
    }
}
