/*
 * Popup action that removes the cookie at the row index captured when the action was built. The
 * index refers to the table as it was when the menu was opened.
 */
package com.solsavo.gui.transaction.editors;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class DeleteCookieAction extends AbstractAction
{
    final CookieEditor$EditableCookieTableModel tableModel;
    final int row;
    final TablePopupListener owner;

    DeleteCookieAction(TablePopupListener listener, String name, CookieEditor$EditableCookieTableModel model, int index) {
        super(name);
        this.tableModel = model;
        this.row = index;
        this.owner = Objects.requireNonNull(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The model removes the row from its list and then fires a single-row delete event.
        this.tableModel.deleteCookie(this.row);
    }
}
