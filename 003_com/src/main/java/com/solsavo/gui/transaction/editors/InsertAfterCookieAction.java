/*
 * Menu action that adds a new cookie directly after the clicked one, then expands that cookie's
 * node so its seven attribute rows show at once.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class InsertAfterCookieAction extends AbstractAction {
	
	final CookieTreeTableModel model;
	final SetCookie cookie;
	final JTreeTable table;
	final CookieTableMouseListener this_1;
	
	InsertAfterCookieAction(CookieTableMouseListener listener, final String s, final CookieTreeTableModel model, final SetCookie cookie, final JTreeTable table) {
		super(s);
		this.model = model;
		this.cookie = cookie;
		this.table = table;
		this_1 = Objects.requireNonNull(listener);
	}
	
	@Override
	public void actionPerformed(final ActionEvent arg0) {
		SetCookie setCookie;
		TreePath treePath;
		
		setCookie = this.model.insertCookieAfter(this.cookie);
		// The new cookie sits right under the root, so a two-element path starting at the model's
		// own root object reaches it.
		treePath = new TreePath(new Object[] {this.model.getRoot(), setCookie});
		this.table.getTree().expandPath(treePath);
	}
}
