/*
 * Keeps two buttons' enabled state in step with a boolean property change. The add button follows
 * the new value directly, while the row button also needs a selected row in the rules table.
 */
package com.solsavo.tools.rewrite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

final class ButtonStateListener implements PropertyChangeListener {

    private JButton addButton;

    private JButton selectedRowButton;

    private JTable rulesTable;

    private RewriteTool.MySettingsPanel settingsPanel;

    ButtonStateListener(final RewriteTool.MySettingsPanel settingsPanel, final JButton b1, final JButton b2, final JTable table) {
        super();
        this.settingsPanel = settingsPanel;
        this.addButton = b1;
        this.selectedRowButton = b2;
        this.rulesTable = table;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        // The new value is unboxed, so the event must carry a non-null Boolean. getSelectedRow
        // returns -1 when no row is selected, which keeps the row button off even while the
        // property is true.
        if ((Boolean) event.getNewValue()) {
            addButton.setEnabled(true);
            selectedRowButton.setEnabled(rulesTable.getSelectedRow() != -1);
        } else {
            addButton.setEnabled(false);
            selectedRowButton.setEnabled(false);
        }
    }
}
