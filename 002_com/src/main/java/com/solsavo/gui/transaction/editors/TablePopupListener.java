/*
 * Shows a right-click menu over a cookie table and passes each menu choice to the table's editable
 * model. Mouse presses and releases both lead to showPopupMenu, which maps the clicked row to a
 * model row and offers an insert entry below the last row, or delete and insert-before/after
 * entries on a row.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

class TablePopupListener extends MouseAdapter {

    private JTable table;

    TablePopupListener(final CookieEditor editor, final JTable table) {
        this.table = table;

        super();
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // Both press and release are checked because the popup trigger comes on press on some
        // platforms and on release on others.
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }

    private void showPopupMenu(final MouseEvent e) {
        // rowAtPoint gives -1 below the last row; otherwise the view index is converted to a model
        // index so the actions reach the right cookie when the table is sorted or filtered.
        final int row1 = table.rowAtPoint(e.getPoint());
        final int row2 = row1 < 0 ? -1 : table.convertRowIndexToModel(row1);
        // The table's model must be this editable cookie model, or the cast throws
        // ClassCastException.
        final CookieEditor$EditableCookieTableModel model = (CookieEditor$EditableCookieTableModel) table.getModel();

        final JPopupMenu popup = new JPopupMenu();

        if (row2 < 0) { // clicked on empty space below table
            popup.add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTNEW)) {
                public void actionPerformed(final ActionEvent e) {
                    model.addCookie();
                }
            });
        } else { // clicked on a row
            popup.add(new AbstractAction("Delete") {
                public void actionPerformed(final ActionEvent e) {
                    model.delete(row2);
                }
            });
            popup.add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTBEFORE)) {
                public void actionPerformed(final ActionEvent e) {
                    model.addCookie(row2);
                }
            });
            popup.add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTAFTER)) {
                public void actionPerformed(final ActionEvent e) {
                    model.addCookie(row2 + 1);
                }
            });
        }

        popup.show((Component) e.getSource(), e.getX(), e.getY());
    }
}
