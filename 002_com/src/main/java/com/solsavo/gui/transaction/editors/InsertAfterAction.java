/*
 * Popup menu action that adds a cookie after the one under the pointer and then expands the new
 * cookie's node so its attributes show at once.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class InsertAfterAction extends AbstractAction {

    final SetCookieTreeModel tableModel;
    /**
     * The action casts this to SetCookie, so it must be one or the insert fails with a class cast
     * error.
     */
    final Cookie cookie;
    final JTreeTable table;
    final CookieTreeMouseListener owner;

    InsertAfterAction(CookieTreeMouseListener owner, String label, SetCookieTreeModel tableModel, Cookie cookie, JTreeTable table) {
        super(label);
        this.tableModel = tableModel;
        this.cookie = cookie;
        this.table = table;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Cookie newCookie = tableModel.addCookieAfter((SetCookie) cookie);
        // The two-element path from root to the new cookie relies on cookies being direct children
        // of the root.
        TreePath treePath2 = new TreePath(new Object[]{tableModel.getRoot(), newCookie});
        table.getTree().expandPath(treePath2);
    }
}
