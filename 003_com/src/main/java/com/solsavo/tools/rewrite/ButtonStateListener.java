/*
 * Reacts to a boolean property change by setting the enabled state of two buttons. When the
 * event's new value is true, the primary button is enabled and the secondary one only while the
 * table has a selected row. When it is false, both are disabled.
 */
package com.solsavo.tools.rewrite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JTable;

final class ButtonStateListener implements PropertyChangeListener {
    private JButton primaryButton;
    private JButton secondaryButton;
    private JTable table;

    ButtonStateListener(RewriteTool.MySettingsPanel mySettingsPanel, JButton primaryButton, JButton secondaryButton, JTable table) {
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.table = table;

        Objects.requireNonNull(mySettingsPanel);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // The new value is cast and unboxed, so the property must carry a Boolean; a null new
        // value throws a NullPointerException here.
        if (((Boolean) evt.getNewValue()).booleanValue()) {
            this.primaryButton.setEnabled(true);
            // JTable.getSelectedRow returns -1 when no row is selected, so the secondary button
            // stays off until a row is chosen.
            this.secondaryButton.setEnabled(this.table.getSelectedRow() != -1);
            return;
        }
        this.primaryButton.setEnabled(false);
        this.secondaryButton.setEnabled(false);
    }
}
