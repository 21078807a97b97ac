/*
 * Popup menu action, offered when the click misses every row, that adds a cookie to the model and
 * expands its node.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.xk72.proxy.lib.cookies.Cookie;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class InsertNewAction extends AbstractAction {

    final SetCookieTreeModel tableModel;
    final JTreeTable table;
    final CookieTreeMouseListener owner;

    InsertNewAction(CookieTreeMouseListener owner, String label, SetCookieTreeModel tableModel, JTreeTable table) {
        super(label);
        this.tableModel = tableModel;
        this.table = table;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Position in the model is left to addCookie; this action only needs the returned cookie
        // to build the path.
        Cookie newCookie = tableModel.addCookie();
        // A root-to-cookie path of length two works because cookies are direct children of the
        // root.
        TreePath treePath2 = new TreePath(new Object[]{tableModel.getRoot(), newCookie});
        table.getTree().expandPath(treePath2);
    }
}
