/*
 * Popup menu action that deletes one cookie from the cookie tree model when the user chooses it.
 */
package com.solsavo.gui.transaction.editors;

import com.xk72.proxy.lib.cookies.Cookie;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class DeleteAction extends AbstractAction {

    /**
     * The model that owns the cookie; deletion is asked of it so the tree is told of the change.
     */
    final SetCookieTreeModel tableModel;
    final Cookie cookie;
    final CookieTreeMouseListener owner;

    /**
     * The owning listener must not be null; the other arguments are stored unchecked.
     */
    DeleteAction(CookieTreeMouseListener owner, String label, SetCookieTreeModel tableModel, Cookie cookie) {
        super(label);
        this.tableModel = tableModel;
        this.cookie = cookie;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cookie is the one under the pointer when the menu was built.
        tableModel.removeCookie(cookie);
    }
}
