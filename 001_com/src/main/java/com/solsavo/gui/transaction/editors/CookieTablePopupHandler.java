/*
 * Shows a right-click menu on the editable cookie table that adds or removes cookies in its model.
 * Both press and release are checked because platforms differ on which one is the popup trigger.
 * The row under the click decides the menu: with no row, only an append is offered; on a row,
 * delete, insert before and insert after act on that row.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

class CookieTablePopupHandler extends MouseAdapter {
    private JTable table;
    private CookieEditor editor;

    CookieTablePopupHandler(final CookieEditor editor, final JTable table) {
        super();
        this.editor = editor;
        this.table = table;
    }

    @Override
    public void mousePressed(final MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) {
            this.showPopupMenu(mouseEvent);
        }
    }

    @Override
    public void mouseReleased(final MouseEvent mouseEvent) {
        if (mouseEvent.isPopupTrigger()) {
            this.showPopupMenu(mouseEvent);
        }
    }

    private void showPopupMenu(final MouseEvent mouseEvent) {
        final int rowAtPoint = this.table.rowAtPoint(mouseEvent.getPoint());
        int rowIndexToModel;
        if (rowAtPoint < 0) {
            rowIndexToModel = -1;
        } else {
            // Converts the view row to a model index, because the actions change the model's list.
            rowIndexToModel = this.table.convertRowIndexToModel(rowAtPoint);
        }
        final int n = rowIndexToModel;
        final CookieEditor.EditableCookieTableModel editableCookieTableModel = (CookieEditor.EditableCookieTableModel) this.table.getModel();
        final JPopupMenu popupMenu = new JPopupMenu();
        // A click below the last row or in empty space leaves n at -1, and only appending is
        // offered.
        if (n < 0) {
            //	Insert into empty space
            popupMenu.add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTNEW)) {
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    // Passing the row count appends at the end: with 3 cookies the new one goes at
                    // index 3.
                    editableCookieTableModel.addNewCookie(editableCookieTableModel.getRowCount());
                }
            });
        } else {
            popupMenu.add(new AbstractAction("Delete") {
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    editableCookieTableModel.deleteCookie(n);
                }
            });
            popupMenu.add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTBEFORE)) {
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    editableCookieTableModel.addNewCookie(n);
                }
            });
            popupMenu.add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTAFTER)) {
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    // Insert after uses n + 1: clicking model row 2 places the new cookie at 3 and
                    // moves the old row 3 down.
                    editableCookieTableModel.addNewCookie(n + 1);
                }
            });
        }
        popupMenu.show((Component) mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
    }
}
