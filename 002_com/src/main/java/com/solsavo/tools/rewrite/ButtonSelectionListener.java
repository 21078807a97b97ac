/*
 * Enables the given button only while the table has a selected row, and updates it once each
 * selection change has settled.
 */
package com.solsavo.tools.rewrite;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ButtonSelectionListener implements ListSelectionListener {
    private JButton button;
    private JTable table;

    ButtonSelectionListener(MySettingsPanel settingsPanel, JButton button, JTable table) {
        this.button = button;
        this.table = table;
    }

    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // Adjusting events are skipped so the button flips once per finished selection instead of
        // once per intermediate step of a drag.
        if (!e.getValueIsAdjusting()) {
            this.button.setEnabled(this.table.getSelectedRow() != -1);
        }
    }
}
