/*
 * Popup action that inserts a placeholder cookie directly below the row captured when the action
 * was built.
 */
package com.solsavo.gui.transaction.editors;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class InsertCookieAfterAction extends AbstractAction
{
    final CookieEditor$EditableCookieTableModel tableModel;
    final int row;
    final TablePopupListener owner;

    InsertCookieAfterAction(TablePopupListener listener, String name, CookieEditor$EditableCookieTableModel model, int index) {
        super(name);
        this.tableModel = model;
        this.row = index;
        this.owner = Objects.requireNonNull(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Adding one places the cookie after the row: for row 2 the new cookie lands at index 3,
        // and for the last row it is appended.
        this.tableModel.addNewCookie(this.row + 1);
    }
}
