/*
 * Shows a context menu on the cookie tree-table. It offers insertion when the click lands on empty
 * space, and insert before, insert after or delete when it lands on a row that resolves to a
 * cookie. Each menu action gets this listener, the table's cookie model and, for the insert
 * actions, the table.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.xk72.proxy.lib.cookies.Cookie;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class CookieTreeMouseListener extends MouseAdapter {

    private JTreeTable tree;

    CookieTreeMouseListener(SetCookieEditor setCookieEditor, JTreeTable tree) {
        super();
        this.tree = tree;
    }

    /**
     * Both press and release are checked because platforms differ on which of the two events is
     * the popup trigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }

    private void showPopupMenu(MouseEvent e) {
        final SetCookieTreeModel tableModel = (SetCookieTreeModel) tree.getTreeTableModel();
        // A negative row means the click landed below or outside the rows.
        int row = tree.rowAtPoint(e.getPoint());

        JPopupMenu popup = new JPopupMenu();
        if (row < 0) {
            popup.add(new InsertNewAction(this, com.solsavo.i18n.BundleUtils.getString(Strings_.LABEL_INSERTNEW), tableModel, tree));
        } else {
            // The value looked up for the row with column index -1 is taken as the row's cookie;
            // if it is null, no items are added but the empty menu is still shown.
            Cookie cookie = (Cookie) tree.getValueAt(row, -1);
            if (cookie != null) {
                popup.add(new InsertAfterAction(this, com.solsavo.i18n.BundleUtils.getString(Strings_.LABEL_INSERTAFTER), tableModel, cookie, tree));
                popup.add(new InsertBeforeAction(this, com.solsavo.i18n.BundleUtils.getString(Strings_.LABEL_INSERTBEFORE), tableModel, cookie, tree));
                popup.add(new DeleteAction(this, "Delete", tableModel, cookie));
            }
        }

        // Coordinates are relative to the component that received the click, so the menu opens at
        // the pointer.
        popup.show((Component) e.getSource(), e.getX(), e.getY());
    }
}
