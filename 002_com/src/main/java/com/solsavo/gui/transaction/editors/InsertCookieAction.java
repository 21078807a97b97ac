/*
 * Popup action that inserts a placeholder cookie at the row captured when the action was built.
 * The cookie that was there, and every cookie after it, moves down by one.
 */
package com.solsavo.gui.transaction.editors;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class InsertCookieAction extends AbstractAction
{
    final CookieEditor$EditableCookieTableModel tableModel;
    final int row;
    final TablePopupListener owner;

    InsertCookieAction(TablePopupListener listener, String name, CookieEditor$EditableCookieTableModel model, int index) {
        super(name);
        this.tableModel = model;
        this.row = index;
        this.owner = Objects.requireNonNull(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // For example, with row 2 in a three-row table, the new cookie takes index 2 and the old
        // row 2 becomes row 3.
        this.tableModel.addNewCookie(this.row);
    }
}
