/*
 * Swing action that appends a placeholder cookie row to the editable cookie table model when it is
 * fired.
 */
package com.solsavo.gui.transaction.editors;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class AddCookieAction extends AbstractAction
{
    final CookieEditor$EditableCookieTableModel tableModel;
    final TablePopupListener owner;

    AddCookieAction(TablePopupListener listener, String name, CookieEditor$EditableCookieTableModel model) {
        super(name);
        this.tableModel = model;
        this.owner = Objects.requireNonNull(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final CookieEditor$EditableCookieTableModel tableModel = this.tableModel;
        // Using the current row count as the insert index puts the new cookie after the last row,
        // and at index 0 when the table is empty.
        tableModel.addNewCookie(tableModel.getRowCount());
    }
}
